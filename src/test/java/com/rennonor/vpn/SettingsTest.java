package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.activity.SettingsActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.ProfileManager;

public class SettingsTest extends AppTestBase {
    @Test
    public void autoConnectAndLanChosenInSettingsShapeTheNextLaunch() {
        AppConfiguration.putIsNewUser(false);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(() -> home(first.get()) != null && home(first.get()).isResumed(), 20000));
        first.get().findViewById(R.id.ll_setting).performClick();
        SettingsActivity settings = startedScreen(first.get(), SettingsActivity.class);
        settings.findViewById(R.id.sw_auto_connect).performClick();
        settings.findViewById(R.id.sw_allow_lan).performClick();
        MMKV stored = MMKV.mmkvWithID("vpn_settings");
        assertTrue(stored.decodeBool("allow_auto_connect", false));
        assertTrue(stored.decodeBool("allow_lan", false));

        // The user leaves the app and starts it again; the app already holds the VPN permission.
        ShadowVpnService.setPrepareResult(null);
        settings.finish();
        first.pause().stop().destroy();
        launchHome();
        assertTrue("connects by itself", runUntil(() -> RennoNorApplication.connection_status == ConnectStatus.CONNECTED, 20000));
        assertEquals(1, backend.received("app/v2/vpn/clientInfo").size());
        assertTrue(ProfileManager.getInstance(RuntimeEnvironment.getApplication()).getProfileByName("OPEVPN").mAllowLocalLAN);
    }
}
