// Stand-in for OpenVPN for Android's ProfileManager (a VPN engine needs a device): keeps the profiles in memory
// for the life of the process, so saving writes nothing.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileManager {
    private static ProfileManager sInstance;
    private final List<VpnProfile> mProfiles = new CopyOnWriteArrayList<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    /**
     * Does nothing here; the library clears its saved last connected profile.
     */
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }

    public void cleanProfile() {
        mProfiles.clear();
    }

    public void addProfile(VpnProfile profile) {
        mProfiles.add(profile);
    }

    public void saveProfileList(Context context) {
    }

    public void saveProfile(Context context, VpnProfile profile) {
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : mProfiles) {
            if (profile.mName != null && profile.mName.equals(name)) {
                return profile;
            }
        }
        return null;
    }

    public void removeProfile(Context context, VpnProfile profile) {
        mProfiles.remove(profile);
    }
}
