package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;

public class NightModeTest extends AppTestBase {
    @Test
    public void moonWaitsOutTheConnectThenSwitchesToNightStoresItAndRestartsHomeInNightColours() {
        ShadowVpnService.setPrepareResult(null); // the app holds the VPN permission
        MainActivity main = launchHome();
        int dayBackground = main.getColor(R.color.colorBackground);
        main.findViewById(R.id.btn_main_connect).performClick();
        assertEquals(ConnectStatus.CONNECTING, RennoNorApplication.connection_status);
        main.findViewById(R.id.iv_main_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(0, MMKV.mmkvWithID("vpn_settings").decodeInt("dark_mode", 0));
        assertFalse(main.isFinishing());

        assertTrue(runUntil(() -> RennoNorApplication.connection_status == ConnectStatus.CONNECTED, 20000));
        main.findViewById(R.id.iv_main_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, MMKV.mmkvWithID("vpn_settings").decodeInt("dark_mode", 0));
        assertTrue(main.isFinishing());
        MainActivity night = startedScreen(main, MainActivity.class);
        assertTrue("home shows", runUntil(() -> home(night) != null && home(night).isResumed(), 20000));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertNotEquals(dayBackground, home(night).requireContext().getColor(R.color.colorBackground));
    }
}
