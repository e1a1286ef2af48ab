package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.rennonor.vpn.ui.activity.ChooseActivity;
import com.rennonor.vpn.ui.activity.ConnectReportsActivity;
import com.rennonor.vpn.ui.activity.ErrorActivity;
import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;

import per.wsj.library.AndRatingBar;

public class ReportScreenTest extends HomeConnectBase {
    @Test
    public void reportAfterAConnectShowsDurationTrafficAndServerAndTakesARating() {
        home();
        ConnectServiceTest.startConnectInfoService();
        ShadowTrafficStats.setTotalRxBytes(1000);
        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        ShadowTrafficStats.setTotalRxBytes(1000 + 5 * 1024 * 1024);
        TextView time = main.findViewById(R.id.tv_connect_time);
        assertTrue(runUntil(() -> "00:00:03".contentEquals(time.getText()), 5000));

        Intent report = started(ConnectReportsActivity.class);
        assertNotNull("report screen opened after the connect", report);
        Activity screen = Robolectric.buildActivity(ConnectReportsActivity.class, report).setup().get();
        assertEquals("00h 00m 03s", text(screen, R.id.tv_connect_duration));
        assertEquals("5.0 MB", text(screen, R.id.tv_connect_download));
        assertEquals("united states", text(screen, R.id.tv_connect_service));

        // Five stars send the user to the store and the rating prompt is not offered again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_rate).getVisibility());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + screen.getPackageName())).setPackage("com.android.vending");
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        ((AndRatingBar) screen.findViewById(R.id.rating_bar)).setRating(5);
        assertTrue(store.filterEquals(shadowOf(screen).getNextStartedActivity()));
        Activity next = Robolectric.buildActivity(ConnectReportsActivity.class, report).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.cl_rate).getVisibility());
    }

    @Test
    public void errorScreenAfterNoConnectionIn30sRetriesOrSendsToServerChoice() {
        home();
        // The user leaves the system's VPN dialog unanswered, so no tunnel comes up.
        long tapped = SystemClock.uptimeMillis();
        main.findViewById(R.id.btn_main_connect).performClick();
        Intent error = awaitStarted(ErrorActivity.class, 35000);
        assertTrue(SystemClock.uptimeMillis() - tapped >= 30000);
        assertEquals(ConnectStatus.DISCONNECTED, RennoNorApplication.connection_status);
        assertTrue(main.findViewById(R.id.btn_main_connect).isEnabled());

        Activity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        screen.findViewById(R.id.tv_retry_connect).performClick();
        assertTrue(screen.isFinishing());
        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));

        screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        screen.findViewById(R.id.tv_change_node).performClick();
        assertEquals(ChooseActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
