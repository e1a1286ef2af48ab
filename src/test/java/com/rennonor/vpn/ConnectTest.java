/*
 * Robolectric tests of connecting from home: an OpenVPN connect and disconnect, an IKEv2 connect
 * handed to strongSwan, and a chosen protocol that is stored and then sent with the next connect.
 * Each test uses HomeConnectBase to launch home and grant the VPN consent. It then checks the
 * connection status, the stored connection data, the time label, and the requests the stub backend
 * received.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rennonor.vpn.utils.data.GlobalContent.ConnectStatus;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class ConnectTest extends HomeConnectBase {
    @Test
    public void openVpnConnectsAndTappingAgainDisconnects() {
        home();
        // Earlier status-1 reports from the shared backend are counted so the wait below expects
        // exactly one more.
        int connects = reports("1").size();
        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        // The latest clientInfo request carries the protocol in use: "0" with nothing chosen, and
        // "3" after choosing TCP in the last test.
        assertEquals("0", last("app/v2/vpn/clientInfo").get("protocol"));
        // The config came decrypted and parsed: the engine's server is the node's address.
        assertEquals("127.0.0.11", MMKV.mmkvWithID("connection_data").decodeString("server_name"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_connect_time).getVisibility());
        assertTrue(runUntilReports("1", connects + 1));
        // The new report is the one at the old count's index, and it must name the stored node
        // 1001.
        assertEquals("1001", reports("1").get(connects).get("nodeId"));

        int disconnects = reports("2").size();
        // Tapping the same button while connected disconnects, and the time label is then hidden
        // again.
        main.findViewById(R.id.btn_main_connect).performClick();
        assertTrue(runUntilStatus(ConnectStatus.DISCONNECTED));
        assertTrue(runUntilReports("2", disconnects + 1));
        assertEquals(View.GONE, main.findViewById(R.id.tv_connect_time).getVisibility());
    }

    @Test
    public void ikev2ConnectsThroughStrongSwanAndDisconnects() {
        home();
        main.findViewById(R.id.tv_ike).performClick();
        int connects = reports("1").size();
        tapConnect();
        // The app hands the profile made from the JSON config to strongSwan's control screen.
        Robolectric.buildActivity(VpnProfileControlActivity.class, awaitStarted(VpnProfileControlActivity.class, 20000)).setup();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        assertEquals(VpnStateService.State.CONNECTED, VpnStateService.getInstance().getState());
        assertEquals("127.0.0.11", MMKV.mmkvWithID("connection_data").decodeString("server_name"));
        assertTrue(runUntilReports("1", connects + 1));

        main.findViewById(R.id.btn_main_connect).performClick();
        // strongSwan reaching DISABLED marks the end of the session, and by then the app's own
        // status must already read DISCONNECTED.
        assertTrue(runUntil(() -> VpnStateService.getInstance().getState() == VpnStateService.State.DISABLED, 5000));
        assertEquals(ConnectStatus.DISCONNECTED, RennoNorApplication.connection_status);
    }

    @Test
    public void chosenProtocolIsHighlightedStoredAndUsedByTheNextConnect() {
        home();
        TextView tcp = main.findViewById(R.id.tv_tcp);
        tcp.performClick();
        int blue = main.getColor(R.color.theme_color_text_blue);
        // The chosen protocol's text turns blue and Auto's text goes back to yellow.
        assertEquals(blue, tcp.getCurrentTextColor());
        assertEquals(main.getColor(R.color.theme_color_text_yellow), ((TextView) main.findViewById(R.id.tv_auto)).getCurrentTextColor());
        // The choice is stored as proxy_type 3, the same value later sent as "protocol".
        assertEquals(3, MMKV.mmkvWithID("vpn_settings").decodeInt("proxy_type", 0));

        tapConnect();
        assertTrue(runUntilStatus(ConnectStatus.CONNECTED));
        assertEquals("3", last("app/v2/vpn/clientInfo").get("protocol"));
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> got = backend.received(path);
        // An empty list fails the test with the path as its message; otherwise the latest request
        // on that path is returned.
        assertFalse(path, got.isEmpty());
        return got.get(got.size() - 1);
    }
}
