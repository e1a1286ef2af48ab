// Stand-in for OpenVPN for Android's ConnectionStatus (a VPN engine needs a device): the levels the stand-in
// engine reports.
package de.blinkt.openvpn.core;

/**
 * The library defines more levels; only these three are kept.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED
}
