package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.activity.WebActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebPagesTest extends AppTestBase {
    @Test
    public void privacyAndHelpLoadThePagesOfTheChosenLanguage() {
        AppConfiguration.putLanguageType(RuntimeEnvironment.getApplication(), 4); // Spanish
        MainActivity main = launchHome();
        assertEquals("https://static.example/doc/es/PrivacyPolicy.html", pageOpenedBy(main, R.id.ll_privacy));
        assertEquals("https://static.example/doc/es/Help.html", pageOpenedBy(main, R.id.ll_help));
    }

    /** Taps a drawer row and returns the address the web screen it opens loads. */
    private static String pageOpenedBy(MainActivity main, int row) {
        main.findViewById(row).performClick();
        WebActivity web = startedScreen(main, WebActivity.class);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }
}
