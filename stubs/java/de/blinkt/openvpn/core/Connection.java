// Stand-in for OpenVPN for Android's Connection (a VPN engine needs a device): the server of one `remote` line.
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName;
}
