// Stand-in for OpenVPN for Android's VpnProfile (a VPN engine needs a device): the profile fields the app sets
// and reads, and the check that it names a server.
package de.blinkt.openvpn;

import android.content.Context;

import com.rennonor.vpn.R;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public boolean mAllowedAppsVpnAreDisallowed;
    public boolean mAllowLocalLAN;
    public Connection[] mConnections = new Connection[0];

    public int checkProfile(Context context) {
        for (Connection connection : mConnections) {
            if (connection.mServerName != null && !connection.mServerName.isEmpty()) {
                return R.string.no_error_found;
            }
        }
        return R.string.string_main_connect_failed;
    }
}
