package com.rennonor.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVpnService;

/** Connecting from home: the system's VPN consent, the started screens, what the backend got. */
public abstract class HomeConnectBase extends HomeTestBase {
    /** What VpnService.prepare hands the app while the user has not yet allowed it a VPN. */
    static final Intent CONSENT = new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");
    /**
     * Set by home(); the helpers below read from this screen.
     */
    MainActivity main;

    @Before
    public void newProcessWithoutVpnConsent() {
        // Frames come with the clock instead of pushing it on, so looping animations leave the app's timers alone.
        ShadowChoreographer.setPaused(true);
        // Until tapConnect clears it, prepare returns the consent intent, so each test starts with
        // no VPN allowed.
        ShadowVpnService.setPrepareResult(CONSENT);
        // The status is static and outlives a test, so each test starts disconnected.
        RennoNorApplication.connection_status = ConnectStatus.DISCONNECTED;
    }

    MainActivity home() {
        main = launchHomeKept();
        // Drains what home started for result while launching, so consent() sees only intents from
        // the tap. The empty body is intended.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return main;
    }

    /** Taps the connect button; the first time the user allows the app a VPN in the system's dialog. */
    void tapConnect() {
        main.findViewById(R.id.btn_main_connect).performClick();
        // Non-null only until consent is given in this test; later taps go straight on.
        if (VpnService.prepare(main) != null) {
            assertTrue("VPN consent asked", runUntil(() -> consent() != null, 10000));
            IntentForResult asked = consent();
            // Cleared before the result arrives, so the app's next prepare finds the VPN allowed.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
    }

    IntentForResult consent() {
        IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
        // Peeks and leaves the intent queued. filterEquals compares action, component and data but
        // not extras.
        return next != null && CONSENT.filterEquals(next.intent) ? next : null;
    }

    static boolean runUntilStatus(ConnectStatus status) {
        // Up to 20 s of looper time for the status to reach the given value.
        return runUntil(() -> RennoNorApplication.connection_status == status, 20000);
    }

    static boolean runUntilReports(String status, int count) {
        return runUntil(() -> reports(status).size() == count, 10000);
    }

    /** The next screen the app started of the given class, or null. */
    Intent started(Class<? extends Activity> screen) {
        // Intents of other classes are taken off the queue and dropped.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the app until it starts a screen of the given class, and gives that screen's intent. */
    Intent awaitStarted(Class<? extends Activity> screen, long maxMillis) {
        // An array, so the lambda can hand the found intent out.
        Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName() + " started", runUntil(() -> (found[0] = started(screen)) != null, maxMillis));
        return found[0];
    }

    /** The connection reports (app/v2/user/connect) with this status: 1 connected, 2 disconnected, 3 failed. */
    static List<Map<String, String>> reports(String status) {
        return backend.received("app/v2/user/connect").stream().filter(r -> status.equals(r.get("status"))).collect(Collectors.toList());
    }
}
