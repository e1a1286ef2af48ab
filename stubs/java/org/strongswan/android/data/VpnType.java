// Stand-in for strongSwan's VpnType (a VPN engine needs a device): the profile type the app sets.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
