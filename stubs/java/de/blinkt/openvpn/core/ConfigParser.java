// Stand-in for OpenVPN for Android's ConfigParser (a VPN engine needs a device): reads the servers of the
// config's `remote <host> [port] [proto]` lines into the profile's connections.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {
    private final List<String> mServers = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            String[] args = line.trim().split("\\s+");
            if (args.length > 1 && args[0].equals("remote")) {
                // Only the host is kept; OpenVPN for Android's parser also reads port and
                // protocol.
                mServers.add(args[1]);
            }
        }
    }

    public VpnProfile convertProfile() {
        VpnProfile profile = new VpnProfile();
        profile.mConnections = new Connection[mServers.size()];
        for (int i = 0; i < mServers.size(); i++) {
            profile.mConnections[i] = new Connection();
            profile.mConnections[i].mServerName = mServers.get(i);
        }
        return profile;
    }
}
