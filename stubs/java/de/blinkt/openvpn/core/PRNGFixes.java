// Stand-in for OpenVPN for Android's PRNGFixes (a VPN engine needs a device): the old-Android random number
// fix has nothing to mend here.
package de.blinkt.openvpn.core;

public class PRNGFixes {
    public static void apply() {
    }
}
