package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.activity.SubActivity;
import com.rennonor.vpn.ui.activity.SubInfoActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.rennonor.vpn.utils.data.GlobalContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionTest extends HomeTestBase {
    @Test
    public void vipIconAndDrawerHeadOpenThePlansWhichAnswerUnpaid() {
        MainActivity main = launchHomeKept();
        main.findViewById(R.id.iv_main_vip).performClick();
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, LaunchTest.started(main, SubActivity.class)).setup().get();
        List<String> plans = new ArrayList<>();
        texts(sub.findViewById(R.id.ll_plans), plans);
        assertEquals(Arrays.asList(GlobalContent.subsSKUS), plans);
        ((ViewGroup) sub.findViewById(R.id.ll_plans)).getChildAt(0).performClick();
        assertFalse(AdsCacheData.subUSER);
        assertEquals(sub.getString(R.string.string_account_free), ((TextView) sub.findViewById(R.id.tv_sub_status)).getText().toString());
        main.findViewById(R.id.cl_head_view).performClick();
        assertNotNull(LaunchTest.started(main, SubActivity.class));
    }

    @Test
    public void statusCheckAtLaunchAndRestoreAnswerUnpaid() {
        // Frames only as the looper's clock moves, so the check's 2 s broadcast comes after SubInfoActivity is up.
        ShadowChoreographer.setPaused(true);
        AppConfiguration.putIsNewUser(false);
        MainActivity main = (homeController = Robolectric.buildActivity(MainActivity.class).setup()).get();
        SubInfoActivity check = Robolectric.buildActivity(SubInfoActivity.class, LaunchTest.started(main, SubInfoActivity.class)).setup().get();
        assertTrue("the check answers and closes", runUntil(check::isFinishing, 3000));
        assertFalse(AdsCacheData.subUSER);
        assertTrue(runUntil(() -> home(main) != null && home(main).isResumed(), 20000));
        main.findViewById(R.id.ll_restore).performClick();
        assertEquals(main.getString(R.string.string_main_restore_text), ShadowToast.getTextOfLatestToast());
        assertFalse(AdsCacheData.subUSER);
        assertEquals(main.getString(R.string.string_account_free), ((TextView) main.findViewById(R.id.tv_status)).getText().toString());
    }
}
