/*
 * Robolectric tests of the connection info service that MainActivity starts. The service counts
 * connected time into home's time label, keeps the notification title in step with the connection
 * state, and disconnects once the stored auto-disconnect limit has passed. Each test launches home
 * through HomeConnectBase, creates the queued service by hand, lowers the limit to one minute,
 * connects, and then runs the looper until the expected label, status or backend report appears.
 * The second test closes home during an IKEv2 session and counts the broadcasts sent with the
 * home_fragment_broadcast action.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rennonor.vpn.service.ConnectInfoService;
import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class ConnectServiceTest extends HomeConnectBase {
    @Test
    public void serviceCountsTheTimeUpdatesTheNotificationAndDisconnectsAfterTheLimit() {
        home();
        // This takes the service start request that home() left queued, so it has to come after
        // home() and before the limit is written and the connect is made.
        startConnectInfoService();
        // The product config's limit as the app stores it, one minute instead of the backend's sixty.
        MMKV.mmkvWithID("vpn_settings").encode("auto_disconnect_time", 1);
        // The shared backend may already hold disconnect reports, so they are counted first and
        // the check at the end waits for exactly one new one.
        int disconnects = reports("2").size();
        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        assertEquals("Connected", notificationTitle());

        TextView time = main.findViewById(R.id.tv_connect_time);
        // This runs the looper for up to 6000 ms until the label reads five seconds, shown as
        // two-digit hours, minutes and seconds.
        assertTrue(runUntil(() -> "00:00:05".contentEquals(time.getText()), 6000));
        // A second start, as when the connected state is observed again, counts anew.
        main.sendBroadcast(new Intent(ConnectInfoService.UPDATE_CONNECT_INFO_BROADCAST).putExtra(ConnectInfoService.UPDATE_CONNECT_TYPE, 0));
        // Reaching 00:00:02 within 3000 ms, rather than going on to 00:00:07, shows that the count
        // started again.
        assertTrue(runUntil(() -> "00:00:02".contentEquals(time.getText()), 3000));
        // With a one-minute limit, the session must stay connected up to 59 s of the restarted
        // count.
        assertTrue(runUntil(() -> "00:00:59".contentEquals(time.getText()), 60000));
        assertEquals(ConnectStatus.CONNECTED, RennoNorApplication.connection_status);

        // Past the minute the service disconnects on its own: the status turns DISCONNECTED, one
        // more status-2 report arrives, and the notification goes back to its idle title.
        assertTrue(runUntilStatus(ConnectStatus.DISCONNECTED));
        assertTrue(runUntilReports("2", disconnects + 1));
        assertEquals("Tap to connect", notificationTitle());
    }

    @Test
    public void ikev2SessionIsDisconnectedOnceAtTheLimitWhileTheAppIsClosed() {
        home();
        startConnectInfoService();
        MMKV.mmkvWithID("vpn_settings").encode("auto_disconnect_time", 1);
        main.findViewById(R.id.tv_ike).performClick();
        tapConnect();
        // tapConnect only queues strongSwan's control screen, so the test builds it from that
        // intent so the IKEv2 profile is actually handed over.
        Robolectric.buildActivity(VpnProfileControlActivity.class, awaitStarted(VpnProfileControlActivity.class, 20000)).setup();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        // The user closes the app; the service goes on counting.
        homeController.pause().stop().destroy();
        // Clearing the controller keeps endProcess from destroying this home a second time.
        homeController = null;
        // 65000 ms covers the 60 s limit with some margin.
        assertTrue(runUntil(() -> homeBroadcasts() > 0, 65000));
        // The condition is never true, so this only advances the looper 5000 ms and gives any
        // repeated broadcast time to appear before the count is checked.
        runUntil(() -> false, 5000);
        assertEquals(2, homeBroadcasts());
    }

    private static long homeBroadcasts() {
        // This counts every broadcast with this action that Robolectric recorded for the
        // application since the process began.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "home_fragment_broadcast".equals(i.getAction())).count();
    }

    /** The system creates the service MainActivity started. */
    static void startConnectInfoService() {
        // getNextStartedService pops the oldest queued start, so the assertion proves that the
        // next one in line is the connect info service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConnectInfoService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not create started services itself, so create followed by startCommand
        // with flags 0 and start id 1 runs the lifecycle the system would run.
        Robolectric.buildService(ConnectInfoService.class, started).create().startCommand(0, 1);
    }

    private static String notificationTitle() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is read from the notification posted under the app's notification id, which
        // each state change is expected to replace.
        return shadowOf(nm).getNotification(RennoNorApplication.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE);
    }
}
