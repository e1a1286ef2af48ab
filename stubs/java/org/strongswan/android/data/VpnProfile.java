// Stand-in for strongSwan's VpnProfile (a VPN engine needs a device): the profile fields the app sets and reads.
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    /**
     * This stays null until setUUID is called, unlike strongSwan, whose constructor gives each new
     * profile a random UUID.
     */
    private UUID mUUID;
    private String mGateway;
    private long mId;
    private String mName;
    private String mUsername;
    private String mPassword;
    private VpnType mVpnType;

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public VpnType getVpnType() {
        return mVpnType;
    }

    public void setVpnType(VpnType vpnType) {
        mVpnType = vpnType;
    }
}
