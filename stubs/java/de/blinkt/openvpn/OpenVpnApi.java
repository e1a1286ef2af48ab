// Stand-in for OpenVPN for Android's OpenVpnApi (a VPN engine needs a device): starts the stand-in engine in
// OpenVPNService for a config that names a server.
package de.blinkt.openvpn;

import android.content.Context;

import com.rennonor.vpn.R;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.io.StringReader;

public class OpenVpnApi {
    public static void startVpn(Context context, String inlineConfig) {
        ConfigParser parser = new ConfigParser();
        try {
            parser.parseConfig(new StringReader(inlineConfig));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (parser.convertProfile().checkProfile(context) == R.string.no_error_found) {
            OpenVPNService.connect();
        }
    }
}
