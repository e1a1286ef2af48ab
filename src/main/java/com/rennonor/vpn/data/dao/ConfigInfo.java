package com.rennonor.vpn.data.dao;

/**
 * The "data" of the access-token response; the token is sent back in the request headers.
 */
public class ConfigInfo {
    /**
     * Null and 0 until the response sets them; expireTime's unit is whatever the response sends.
     */
    private String accessToken;
    private long expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
