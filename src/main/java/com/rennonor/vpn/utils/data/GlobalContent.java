package com.rennonor.vpn.utils.data;

/**
 * App-wide constants shared with the backend: the AES keys, the busy status text and the
 * subscription ids.
 */
public class GlobalContent {
    /**
     * 16-character AES key (used as its UTF-8 bytes) the backend encrypts node configs with; see
     * Utils.decodeSource and AESUtil.
     */
    public static final String Token = "Rn7vQ2xLp9Tz4KcW";
    /**
     * 16-character AES key the access-token request body is encrypted with.
     */
    public static final String Token2 = "hY3mB8sF1dJ6wE0u";
    /**
     * Status text the config request answers for a busy server, compared ignoring case.
     */
    public static final String SERVER_BUSY = "SERVER_BUSY";
    /**
     * Monthly, yearly and weekly subscription ids, checked in this order.
     */
    public static final String[] subsSKUS = {"freevpnplus.5.99.month.0grace", "freevpnplus.29.99.year.0grace", "freevpnplus.3.99.week.0grace"};

    /**
     * The two -ING values are the transitions between CONNECTED and DISCONNECTED.
     */
    public enum ConnectStatus {
        CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING
    }
}
