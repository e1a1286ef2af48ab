/*
 * Robolectric tests of launching the app. A returning user reaches home with the stored server,
 * and a stored child node is kept. A new user passes from the splash through the privacy consent
 * to home, and an offline launch shows a network error dialog whose OK ends the app. Tests that
 * build home themselves still store its controller in homeController, so endProcess destroys it.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.activity.PrivacyActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends HomeTestBase {
    @Test
    public void returningUserReachesHomeWithTheStoredServer() {
        MainActivity main = launchHomeKept();
        String city = MMKV.mmkvWithID("connection_data").decodeString("city");
        assertEquals("United States", city);
        // The city stored in connection_data is what home shows in tv_city.
        assertEquals(city, ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void returningUserKeepsTheStoredChildNode() {
        // Berlin, the second node of the second server, chosen on an earlier launch.
        MMKV.mmkvWithID("connection_data").encode("id", "2002");
        launchHomeKept();
        // Stored before launch, id 2002 survives, and the city is filled from that node as Berlin.
        assertEquals("2002", MMKV.mmkvWithID("connection_data").decodeString("id"));
        assertEquals("Berlin", MMKV.mmkvWithID("connection_data").decodeString("city"));
    }

    @Test
    public void newUserAcceptsConsentAndTheSplashGoesOnToHome() {
        // Frames only as the looper's clock moves, so home's long animation doesn't run the clock past the splash's timers.
        ShadowChoreographer.setPaused(true);
        AppConfiguration.putIsNewUser(true);
        MainActivity main = (homeController = Robolectric.buildActivity(MainActivity.class).setup()).get();
        Intent[] privacy = {null};
        // The splash has to open the consent screen within 3000 ms.
        assertTrue("the splash opens the consent screen", runUntil(() -> (privacy[0] = started(main, PrivacyActivity.class)) != null, 3000));
        // Home not yet being present shows that the splash holds back until consent.
        assertNull("the splash waits", home(main));
        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class, privacy[0]).setup().get();
        consent.findViewById(R.id.btn_accept).performClick();
        // Accepting clears the new-user flag and closes the consent screen.
        assertFalse(AppConfiguration.isNewUser());
        assertTrue(consent.isFinishing());
        // Accepting restarts the 6 s fallback: home within 2 s comes through the privacy event.
        assertTrue(runUntil(() -> home(main) != null && home(main).isResumed(), 2000));
    }

    @Test
    public void offlineLaunchShowsTheNetworkErrorDialogWhoseOkExits() {
        setOnline(false);
        MainActivity main = (homeController = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The dialog is the latest one shown while home was being set up offline.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_ok));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        // OK both dismisses the dialog and finishes home.
        assertTrue(main.isFinishing());
    }

    /** The next activity of the given class the activity started, skipping others. */
    static Intent started(Activity activity, Class<?> cls) {
        // Each call pops started activities in order and discards those of other classes, so a
        // skipped intent cannot be found by a later call.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
