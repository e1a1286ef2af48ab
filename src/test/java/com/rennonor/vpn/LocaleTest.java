/*
 * Robolectric tests of the locale screen opened from home's locale icon. It shows IP, country,
 * region, city, latitude and longitude from a geo-IP answer, for this machine when disconnected
 * and for the server when connected.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rennonor.vpn.ui.activity.LocalsActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.data.GlobalContent;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LocaleTest extends HomeTestBase {
    /** The locale screen as the home locale icon opens it, once the geo-IP answer has filled it. */
    private static List<String> openLocale(MainActivity main) {
        main.findViewById(R.id.iv_main_local).performClick();
        LocalsActivity locale = startedScreen(main, LocalsActivity.class);
        TextView longitude = locale.findViewById(R.id.tv_longitude);
        // Longitude becoming non-empty within 5000 ms is taken as the sign that the answer has
        // filled the screen.
        assertTrue(runUntil(() -> longitude.getText().length() > 0, 5000));
        List<String> shown = new ArrayList<>();
        // Fields are read in the same order as the expected lists; the fourth comes from another
        // package's R class and holds the city.
        for (int id : new int[] {R.id.tv_ip, R.id.tv_country, R.id.tv_region, com.rennonor.vpn.network.tec.R.id.qo, R.id.tv_latitude, R.id.tv_longitude}) {
            shown.add(((TextView) locale.findViewById(id)).getText().toString());
        }
        return shown;
    }

    @Test
    public void disconnectedShowsThisMachinesOwnAddress() {
        assertEquals(List.of("127.0.0.1", "United States", "California", "San Jose", "37.3388", "-121.8916"), openLocale(launchHomeKept()));
    }

    @Test
    public void connectedShowsTheServersAddress() {
        MainActivity main = launchHomeKept();
        // Connected as a connect leaves it: the state, and the server address the engine's profile was given.
        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.CONNECTED;
        // Copying the node's ip into server_name sets up the same data a connect leaves behind.
        MMKV.mmkvWithID("connection_data").encode("server_name", MMKV.mmkvWithID("connection_data").decodeString("ip"));
        try {
            assertEquals(List.of("127.0.0.11", "United States", "Virginia", "Ashburn", "39.0437", "-77.4875"), openLocale(main));
        } finally {
            // connection_status is static and outlives the test, so it is reset even when the
            // assertion fails.
            RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
        }
    }
}
