// Stand-in for OpenVPN for Android's StatusListener (a VPN engine needs a device): there is no engine process
// whose log it could follow.
package de.blinkt.openvpn.core;

import android.content.Context;

public class StatusListener {
    public void init(Context context) {
    }
}
