package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.rennonor.vpn.ui.activity.MainActivity;

import org.junit.Test;

public class ShareRateTest extends AppTestBase {
    @Test
    public void shareOffersTheShareTextAndRateOpensTheStorePage() {
        MainActivity main = launchHome();
        main.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.string_main_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // Without the store app the store's web page opens in a browser; with it, the store app.
        installViewer(main, new ComponentName("org.example.browser", "org.example.browser.Browser"), "https");
        main.findViewById(R.id.ll_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.rennonor.vpn", shadowOf(main).getNextStartedActivity().getDataString());
        installViewer(main, new ComponentName("com.android.vending", "com.android.vending.StoreActivity"), "market");
        main.findViewById(R.id.ll_rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.rennonor.vpn", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    /** Puts an app on the device that views addresses of the scheme. */
    private static void installViewer(MainActivity main, ComponentName activity, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
