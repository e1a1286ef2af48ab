/*
 * Exercises the server list screen: picking a node, the speed test that reorders groups by delay,
 * and how rows render marks, VIP tags and delays. Each test opens the list either from home's
 * intent or directly. It reads rows through row(), which waits for layout and maps adapter
 * positions to child views. It then checks the views and what the pick stored in the
 * connection_data MMKV store. The result of a pick is handed back to home by hand, with the intent
 * and result code the list set.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rennonor.vpn.adapter.PeersListAdapter;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.data.dao.ServerInfo;
import com.rennonor.vpn.ui.activity.ChooseActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseTest extends HomeTestBase {
    /** The list row at a flat position, after the list has laid out. */
    private static View row(ExpandableListView list, int flatPosition) {
        // The list creates row views only during layout, which runs as the looper idles, so this
        // waits up to about 1 s for enough children.
        runUntil(() -> list.getChildCount() > flatPosition, 1000);
        // Child views exist only for visible rows, so the flat position is shifted by the first
        // visible one.
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field reads as an empty string; e.g. a hidden delay makes France's row read as
        // "France " below.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static int mark(View row) {
        // The shadow remembers which drawable resource produced the image, which is compared with
        // the radio icon ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_peer_done)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pickedNodeIsStoredAndHomeShowsItsCity() {
        MainActivity main = launchHomeKept();
        main.findViewById(R.id.rl_main_choice).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), started.getComponent().getClassName());
        // Home is stopped as it would be behind the new screen, and restarted before the result is
        // delivered.
        homeController.pause().stop();

        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, started).setup().get();
        ExpandableListView list = choose.findViewById(R.id.rv_servers);
        list.expandGroup(1);
        // Converts group 1, child 1 into a flat row index; e.g. with group 0 folded, group 1 sits
        // at 1 and its second child at 3.
        int berlin = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        assertEquals("Berlin", text(row(list, berlin), R.id.tv_peer_name));
        // The click must store the pick and finish the screen with a result at once, before the
        // looper runs.
        list.performItemClick(row(list, berlin), berlin, 1);

        MMKV stored = MMKV.mmkvWithID("connection_data");
        // The stored values are those of Berlin's node in the backend's data.
        assertEquals("2002", stored.decodeString("id"));
        assertEquals("Berlin", stored.decodeString("city"));
        assertEquals("Germany", stored.decodeString("country"));
        assertTrue(choose.isFinishing());
        // 274 is the code the list finishes with after a pick; it is passed back to home unchanged
        // below.
        assertEquals(274, shadowOf(choose).getResultCode());

        // Restart, then the result, then resume: the system's order, which delivers the result
        // before onResume.
        homeController.restart();
        shadowOf(main).receiveResult(started, 274, shadowOf(choose).getResultIntent());
        homeController.resume();
        // Home's city text must change within 2 s of looper clock.
        assertTrue(runUntil(() -> "Berlin".equals(((TextView) main.findViewById(R.id.tv_city)).getText().toString()), 2000));
    }

    @Test
    public void speedTestShowsTheServersSortedByMeasuredDelay() {
        MainActivity main = launchHomeKept();
        main.findViewById(R.id.ll_speed_test).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The speed test button opens the same list with run_speed_test set.
        assertTrue(started.getBooleanExtra("run_speed_test", false));

        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, started).setup().get();
        ExpandableListView list = choose.findViewById(R.id.rv_servers);
        PeersListAdapter adapter = (PeersListAdapter) list.getExpandableListAdapter();
        // Each node address is pinged on this machine; the sorted list replaces the plain one once all have answered.
        assertTrue(runUntil(() -> !AdsCacheData.peersInfoListWithDelaySpeed.isEmpty()
                && adapter.getGroup(0) == AdsCacheData.peersInfoListWithDelaySpeed.get(0), 30000));
        // The backend's list has four countries.
        assertEquals(4, adapter.getGroupCount());
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            ServerInfo server = adapter.getGroup(i);
            // 10000 is the delay that reads as unreachable (it prints N/A in the test below), so
            // every group must have a real measurement.
            assertTrue(server.getDelay() + " measured", server.getDelay() < 10000);
            // Non-decreasing order; equal delays may sit side by side.
            assertTrue("sorted", i == 0 || adapter.getGroup(i - 1).getDelay() <= server.getDelay());
            // With all groups folded, row i is group i, so its delay text must be a number
            // followed by ms.
            assertTrue(text(row(list, i), R.id.tv_delay).matches("\\d+ms"));
        }
    }

    @Test
    public void listFoldsASingleChildMarksTheChosenNodeAndShowsTestedDelays() {
        // A speed test an earlier test's home started writes its delays into the cached list by position.
        assertTrue(runUntil(() -> !AdsCacheData.speedTestIsRunning, 30000));
        // Replaces the cached list with four groups: two without children, Germany with three and
        // France with one. Delays 0, 12 and 30 are measured, 10000 is unreachable, and Paris has
        // none.
        AdsCacheData.peersInfoList = new ArrayList<>(JSON.parseArray("["
                + "{\"id\":\"1\",\"serverId\":\"s1\",\"nodeIp\":\"127.0.0.11\",\"enSimpleName\":\"us\",\"isVip\":0,\"delay\":0,"
                + "\"nodeNames\":{\"en\":\"United States\"},\"childrenNode\":[]},"
                + "{\"id\":\"2\",\"serverId\":\"s2\",\"nodeIp\":\"127.0.0.31\",\"enSimpleName\":\"jp\",\"isVip\":1,\"delay\":10000,"
                + "\"nodeNames\":{\"en\":\"Japan\"},\"childrenNode\":[]},"
                + "{\"id\":\"3\",\"serverId\":\"s3\",\"nodeIp\":\"127.0.0.20\",\"enSimpleName\":\"de\",\"isVip\":0,"
                + "\"nodeNames\":{\"en\":\"Germany\"},\"childrenNode\":["
                + "{\"id\":\"31\",\"serverId\":\"s31\",\"nodeIp\":\"127.0.0.21\",\"isVip\":1,\"delay\":12,\"nodeNames\":{\"en\":\"Frankfurt\"}},"
                + "{\"id\":\"33\",\"serverId\":\"s33\",\"nodeIp\":\"127.0.0.23\",\"isVip\":0,\"delay\":10000,\"nodeNames\":{\"en\":\"Hamburg\"}},"
                + "{\"id\":\"32\",\"serverId\":\"s32\",\"nodeIp\":\"127.0.0.22\",\"isVip\":0,\"delay\":30,\"nodeNames\":{\"en\":\"Berlin\"}}]},"
                + "{\"id\":\"4\",\"serverId\":\"s4\",\"nodeIp\":\"127.0.0.50\",\"enSimpleName\":\"fr\",\"isVip\":0,"
                + "\"nodeNames\":{\"en\":\"France\"},\"childrenNode\":["
                + "{\"id\":\"41\",\"serverId\":\"s41\",\"nodeIp\":\"127.0.0.51\",\"isVip\":0,\"nodeNames\":{\"en\":\"Paris\"}}]}]",
                ServerInfo.class));
        MMKV stored = MMKV.mmkvWithID("connection_data");
        // The stored id names the United States group and service_id names Berlin's serverId, so
        // two rows must show as selected.
        stored.encode("id", "1");
        stored.encode("service_id", "s32");

        // Built without an intent, so no speed test is asked for.
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        ExpandableListView list = choose.findViewById(R.id.rv_servers);
        // Only Germany is unfolded; France's single child is folded into its group row.
        list.expandGroup(2);
        // Rows: United States, Japan, Germany, Frankfurt, Hamburg, Berlin, France (its one child folded in).
        assertEquals(7, list.getCount());
        // Row 0 matches by id and row 5 by serverId; Japan and Frankfurt match neither.
        assertEquals(R.drawable.ic_radio_selected, mark(row(list, 0)));
        assertEquals(R.drawable.ic_radio_unselect, mark(row(list, 1)));
        assertEquals(R.drawable.ic_radio_unselect, mark(row(list, 3)));
        assertEquals(R.drawable.ic_radio_selected, mark(row(list, 5)));
        // isVip 0 gives FREE, and a delay of 0 still prints as 0ms.
        assertEquals("FREE 0ms", text(row(list, 0), R.id.tv_vip_tag) + " " + text(row(list, 0), R.id.tv_delay));
        // isVip 1 gives VIP, and 10000 prints as N/A.
        assertEquals("VIP N/A", text(row(list, 1), R.id.tv_vip_tag) + " " + text(row(list, 1), R.id.tv_delay));
        // The smallest delay of the children, past an unreachable one.
        assertEquals("12ms", text(row(list, 2), R.id.tv_delay));
        // Children keep their own tag and delay: Frankfurt is VIP at 12 ms, and Berlin at row 5 is
        // free at 30 ms.
        assertEquals("VIP 12ms", text(row(list, 3), R.id.tv_vip_tag) + " " + text(row(list, 3), R.id.tv_delay));
        assertEquals("FREE 30ms", text(row(list, 5), R.id.tv_vip_tag) + " " + text(row(list, 5), R.id.tv_delay));
        // Paris has no delay, so the delay view is hidden and reads as empty, leaving only the
        // group name and the joining space.
        assertEquals("France ", text(row(list, 6), R.id.tv_group_name) + " " + text(row(list, 6), R.id.tv_delay));

        // Clicking the folded France row picks its only child; 3 is passed as the row id.
        list.performItemClick(row(list, 6), 6, 3);
        assertEquals(274, shadowOf(choose).getResultCode());
        // The stored node is Paris, with its image taken from the group's enSimpleName fr.
        assertEquals("41", stored.decodeString("id"));
        assertEquals("Paris", stored.decodeString("city"));
        assertEquals("fr", stored.decodeString("image"));
    }
}
