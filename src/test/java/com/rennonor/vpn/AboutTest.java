/*
 * Robolectric test of the about screen. It opens the screen from home and checks the version text.
 * It then checks that the device id panel appears only after five taps on the app icon that come
 * close together, shows the id from GetSomeUniqueKeys, and that the copy button puts that id on
 * the clipboard.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rennonor.vpn.ui.activity.AboutActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys;

import java.time.Duration;

import org.junit.Test;

public class AboutTest extends HomeTestBase {
    /**
     * Clicks the view count times, advancing the main looper's clock by apartMillis after each
     * click so the screen sees that gap between taps.
     */
    private static void taps(View icon, int count, long apartMillis) {
        for (int i = 0; i < count; i++) {
            icon.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(apartMillis));
        }
    }

    @Test
    public void versionShownFiveQuickTapsRevealTheDeviceIdAndCopyTakesIt() {
        MainActivity main = launchHomeKept();
        main.findViewById(R.id.ll_about).performClick();
        AboutActivity about = startedScreen(main, AboutActivity.class);
        assertEquals("V1.0.3", ((TextView) about.findViewById(R.id.tv_version_app)).getText().toString());

        View icon = about.findViewById(R.id.iv_icon_app);
        View deviceId = about.findViewById(R.id.cl_device_id);
        // Five taps 600 ms apart span 2.4 s, which is too slow to reveal the panel.
        taps(icon, 5, 600);
        assertEquals("five taps over 2.4 s", View.GONE, deviceId.getVisibility());
        // A 3 s pause lets the slow taps lapse before the quick series starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Four quick taps are one short; the fifth, 100 ms later, reveals the panel.
        taps(icon, 4, 100);
        assertEquals(View.GONE, deviceId.getVisibility());
        taps(icon, 1, 100);
        assertEquals(View.VISIBLE, deviceId.getVisibility());
        // The id is read with the screen as context; it is created and stored on first use and
        // kept after that.
        String id = GetSomeUniqueKeys.getUniqueId(about);
        assertEquals(id, ((TextView) about.findViewById(R.id.tv_id)).getText().toString());

        about.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
