/*
 * Drives the connect flow into its failure paths and checks that each ends rolled back: status
 * disconnected, no VPN process flagged as started, and the connect button enabled again. The class
 * serves the backend from a temporary copy of its data, so tests can move or rewrite nodes.json.
 * Failures are seen through the error screen, dialogs, toasts, the count of clientInfo requests
 * the backend received, and the app's reports, read by status through reports().
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.rennonor.vpn.ui.activity.ErrorActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class ConnectErrorTest extends HomeConnectBase {
    /**
     * Shared by all tests in the class: a change a test makes stays for the following tests unless
     * undone, as the server list test does in its finally block.
     */
    private static Path data;

    /** The backend answers from a copy of its data, so a test can change what it hands out. */
    @BeforeClass
    public static void startBackend() throws IOException {
        data = Files.createTempDirectory("backend");
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, data.resolve(f.getFileName()));
            }
        }
        System.setProperty("rennonor.backend.dir", data.toString());
        AppTestBase.startBackend();
    }

    @Test
    public void busyServerOpensTheErrorScreenAndRollsBack() {
        // A returning user whose stored server is the busy one.
        MMKV.mmkvWithID("connection_data").encode("id", "1004");
        home();
        assertEquals("Singapore", MMKV.mmkvWithID("connection_data").decodeString("city"));
        main.findViewById(R.id.btn_main_connect).performClick();
        awaitStarted(ErrorActivity.class, 20000);
        // Reports are polled for up to 10 s until the latest one filed under status "3" names
        // SERVER_BUSY.
        assertTrue(runUntil(() -> lastReport("3") != null && "SERVER_BUSY".equals(lastReport("3").get("failureReason")), 10000));
        assertRolledBack();
    }

    @Test
    public void aFailedConfigFetchDoesNotConnectToTheLastServer() {
        home();
        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        // Counts the status "2" reports so far, so the disconnect below shows up as one more
        // arriving.
        int disconnects = reports("2").size();
        main.findViewById(R.id.btn_main_connect).performClick();
        assertTrue(runUntilReports("2", disconnects + 1));
        // The stored server has since left the backend's list, so its config request fails.
        MMKV.mmkvWithID("connection_data").encode("id", "1999");
        main.findViewById(R.id.btn_main_connect).performClick();
        assertTrue(runUntil(() -> lastReport("3") != null && lastReport("3").get("failureReason").startsWith("Get_File_Error"), 10000));
        // Passes only if the status stays short of CONNECTED through about 3 s of looper clock.
        assertFalse("connected with the last server's config", runUntil(() -> RennoNorApplication.connection_status == ConnectStatus.CONNECTED, 3000));
        // The connect watchdog gives up after 30 s.
        awaitStarted(ErrorActivity.class, 30000);
        assertRolledBack();
    }

    @Test
    public void aLanguageWithoutARegionDoesNotBlockTheConnect() {
        // Simplified Chinese has no region, and the network gives no country either.
        AppConfiguration.putLanguageType(RuntimeEnvironment.getApplication(), 1);
        home();
        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
    }

    @Test
    public void aFailingServerListShowsTheNetworkErrorDialog() throws IOException {
        Path nodes = data.resolve("nodes.json"), away = data.resolve("nodes.away");
        // With nodes.json gone, the backend cannot answer the server list request.
        Files.move(nodes, away);
        try {
            // Built directly, so the launch itself requests the list while the file is missing.
            homeController = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        } finally {
            // Moved back in finally, so later tests get their server list even when an assertion
            // fails.
            Files.move(away, nodes);
        }
    }

    @Test
    public void blockedCountryShowsTheBlockDialogAndDoesNotConnect() {
        home();
        // The network the device is on is in the product config's disableCountries.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ir");
        // The number of clientInfo requests before the tap; the same number after 3 s shows the
        // blocked tap sent none.
        int asked = backend.received("app/v2/vpn/clientInfo").size();
        main.findViewById(R.id.btn_main_connect).performClick();
        // Read right after the tap with no looper run, so the click itself must show the dialog.
        Dialog block = ShadowDialog.getLatestDialog();
        assertTrue(block.isShowing());
        assertNotNull(block.findViewById(R.id.tv_ok));
        block.findViewById(R.id.tv_ok).performClick();
        assertFalse(block.isShowing());
        runUntil(() -> false, 3000);
        assertEquals(asked, backend.received("app/v2/vpn/clientInfo").size());
        assertRolledBack();
    }

    @Test
    public void ikev2ConfigWithoutCredentialsShowsTheBusyToastAndRollsBack() throws IOException {
        // The backend hands out IKEv2 configs without a password.
        JSONObject nodes = JSON.parseObject(Files.readString(data.resolve("nodes.json")), Feature.OrderedField);
        // Removes the top-level ikePassword key; the file is not restored, so later tests in the
        // class get the same config.
        nodes.remove("ikePassword");
        Files.writeString(data.resolve("nodes.json"), nodes.toJSONString());
        home();
        // Switches the protocol to IKEv2 before connecting.
        main.findViewById(R.id.tv_ike).performClick();
        tapConnect();
        assertTrue(runUntil(() -> lastReport("3") != null && "IKEV2_CONFIG_HAS_NULL_VALUE".equals(lastReport("3").get("failureReason")), 10000));
        assertEquals(main.getString(R.string.string_main_server_busy_toast), ShadowToast.getTextOfLatestToast());
        // The IKEv2 profile screen is never started when the config lacks a value.
        assertNull(started(VpnProfileControlActivity.class));
        assertRolledBack();
    }

    @Test
    public void withoutNetworkTheErrorScreenOpensAndNothingIsFetched() {
        home();
        // Goes offline only after home has its data, so only the connect path meets the missing
        // network.
        setOnline(false);
        int asked = backend.received("app/v2/vpn/clientInfo").size();
        main.findViewById(R.id.btn_main_connect).performClick();
        awaitStarted(ErrorActivity.class, 3000);
        assertEquals(asked, backend.received("app/v2/vpn/clientInfo").size());
        assertRolledBack();
    }

    private void assertRolledBack() {
        // About 1.1 s of looper clock first, so rollback steps posted to the looper have run
        // before the checks.
        runUntil(() -> false, 1000);
        assertEquals(ConnectStatus.DISCONNECTED, RennoNorApplication.connection_status);
        assertFalse(RennoNorApplication.vpnProcessIsStart);
        assertTrue(main.findViewById(R.id.btn_main_connect).isEnabled());
    }

    private static Map<String, String> lastReport(String status) {
        List<Map<String, String>> got = reports(status);
        // null when no report has that status yet, which the callers' runUntil conditions check
        // before reading failureReason.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }
}
