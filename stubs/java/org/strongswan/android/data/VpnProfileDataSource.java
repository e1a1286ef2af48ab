// Stand-in for strongSwan's VpnProfileDataSource (a VPN engine needs a device): keeps the inserted profiles in
// memory for the life of the process, found by UUID.
package org.strongswan.android.data;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VpnProfileDataSource {
    private static final Map<UUID, VpnProfile> sProfiles = new ConcurrentHashMap<>();

    public VpnProfileDataSource(Context context) {
    }

    public VpnProfileDataSource open() {
        return this;
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        sProfiles.put(profile.getUUID(), profile);
        return profile;
    }

    public VpnProfile getVpnProfile(UUID uuid) {
        return sProfiles.get(uuid);
    }

    public void close() {
    }
}
