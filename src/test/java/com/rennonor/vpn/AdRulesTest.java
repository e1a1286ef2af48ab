/*
 * Robolectric tests of the rules that decide whether and which ads show. The tests cover
 * subscribers, the settings switch, daily click and impression limits with their reset on a new
 * day, and the source order for the back ad. They also cover falling back to a native banner,
 * listener removal during a callback, an ad screen with nothing to show, and ads that are too old
 * in the memory cache. Most tests record ad events, change the backend's ad list through
 * useAdList, then check the recorded events or the views.
 */
package com.rennonor.vpn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennonor.vpn.adapter.AdsStatus;
import com.rennonor.vpn.api.AdLoadListenerInterface;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.data.cache.AdsList;
import com.rennonor.vpn.data.cache.AdsMemoryCache;
import com.rennonor.vpn.data.dao.AdsInfo;
import com.rennonor.vpn.manager.app.AppInitManager;
import com.rennonor.vpn.repository.AdsRepository;
import com.rennonor.vpn.ui.activity.ChooseActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.Utils;
import com.tencent.mmkv.MMKV;
import com.zentetro.pro.ui.activity.AdmobAdActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdRulesTest extends HomeTestBase {
    /**
     * Unit id of AdMob's back interstitial as listed in the backend's ad list; the memory cache is
     * looked up by this id.
     */
    private static final String ADMOB_BACK_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000007";

    @Test
    public void subscribersAndSwitchedOffAdsGetNone() {
        // The finally block resets the subscriber flag even if the check fails, so the second half
        // of this test and later tests see a non-subscriber.
        AdsCacheData.subUSER = true;
        try {
            launchShowsNoAd();
        } finally {
            AdsCacheData.subUSER = false;
        }
        // A fresh process with the stored ad switch off must also show nothing.
        endProcess();
        MMKV.mmkvWithID("vpn_settings").encode("ad_can_show", false);
        launchShowsNoAd();
    }

    @Test
    public void productConfigDailyLimitsStopAdsUntilTheNextDay() {
        // The first start stores the product config's daily limits: 5 clicks and 50 impressions.
        launchHomeKept();
        endProcess();
        MMKV settings = MMKV.mmkvWithID("vpn_settings");
        // A click count of 5 equals the daily click limit.
        settings.encode("ad_click_times", 5);
        launchShowsNoAd();
        settings.encode("ad_click_times", 0);
        // With clicks cleared, 50 impressions still meet the impression limit, so the splash ad is
        // refused.
        settings.encode("ad_impress_times", 50);
        assertFalse(Utils.checkAdShowConfig(AdsCacheData.AdSource.AdMob, AdsCacheData.Position.SPLASHAD));

        // The first start of a new day counts again from zero.
        settings.encode("save_time_in_millis", System.currentTimeMillis() - 24 * 3600 * 1000L);
        Application app = RuntimeEnvironment.getApplication();
        // Runs the start-up config step again, as on a new launch; with the saved time a day old,
        // it resets the daily counters.
        AppInitManager.Companion.getInstance(app).initConfig((RennoNorApplication) app);
        assertEquals(0, settings.decodeInt("ad_impress_times", -1));
        assertTrue(Utils.checkAdShowConfig(AdsCacheData.AdSource.AdMob, AdsCacheData.Position.SPLASHAD));
    }

    @Test
    public void backAdComesFromTheFirstSourceThatIsOnAndLoads() throws IOException {
        MainActivity main = launchHomeKept();
        // AdMob's back interstitial switched off: FB's shows.
        useAdList(ad -> {
            if (isBackInterstitial(ad) && isAdMob(ad)) {
                ad.put("isShow", 0);
            }
        });
        assertEquals(Collections.singletonList("SHOWED BACKAD INTERSTITIALAD FB"), shown(chooseServerAndReturn(main)));

        // FB's fails to load (blank unit id): AdMob's native ad loads instead and shows in full screen.
        useAdList(ad -> {
            if (isBackInterstitial(ad)) {
                if (isAdMob(ad)) {
                    ad.put("isShow", 0);
                } else {
                    // A blank unit id makes FB's load fail, which leads to AdMob's native ad at
                    // the same position.
                    ad.put("adsId", " ");
                }
            }
        });
        List<String> events = chooseServerAndReturn(main);
        assertTrue(events.containsAll(List.of("FAILED BACKAD INTERSTITIALAD FB", "LOADED BACKAD NATIVEAD AdMob")));
        // The native back ad is shown by starting AdmobAdActivity, with the back position in the
        // extra.
        Intent fullScreen = AdsTest.nextStarted(main, AdmobAdActivity.class);
        assertEquals(AdsCacheData.Position.BACKAD, fullScreen.getSerializableExtra(AdsCacheData.EXTRA_AD_TYPE));

        // The whole position switched off: no back ad at all.
        useAdList(ad -> {
            if (ad.getIntValue("adsPosition") == AdsCacheData.AD_POSITION_BACK) {
                ad.put("isShow", 0);
            }
        });
        events = chooseServerAndReturn(main);
        // Only events starting with NONE may name the back position once it is switched off.
        assertTrue(events.stream().noneMatch(e -> e.contains("BACKAD") && !e.startsWith("NONE")));
        assertNull(AdsTest.nextStarted(main, AdmobAdActivity.class));
    }

    @Test
    public void withTheBannersSwitchedOffHomeShowsTheNativeBanner() throws IOException {
        launchHomeKept();
        useAdList(ad -> {
            if (ad.getIntValue("adsPosition") == AdsCacheData.AD_POSITION_BANNER && ad.getIntValue("adsType") == AdsCacheData.AD_TYPE_BANNER) {
                ad.put("isShow", 0);
            }
        });
        endProcess();
        // A new process so the changed list applies from start-up.
        View home = home(launchHomeKept()).requireView();
        TextView title = home.findViewById(R.id.native_ad_title);
        // Waits up to 2 s for the native banner's title to show that native unit's text, while the
        // regular banner container stays hidden.
        assertTrue(runUntil(() -> title.isShown() && "Ad ca-app-pub-0000000000000000/0000000010".contentEquals(title.getText()), 2000));
        assertFalse(home.findViewById(R.id.ll_adview).isShown());
    }

    @Test
    public void aFailingFacebookBannerIsReportedAsFailed() throws IOException {
        launchHomeKept();
        useAdList(ad -> {
            if (ad.getIntValue("adsPosition") == AdsCacheData.AD_POSITION_BANNER && ad.getIntValue("adsType") == AdsCacheData.AD_TYPE_BANNER) {
                if (isAdMob(ad)) {
                    ad.put("isShow", 0);
                } else {
                    ad.put("adsId", " ");
                }
            }
        });
        endProcess();
        // Recording starts before the launch, so the load failure during start-up is caught.
        List<String> events = AdsTest.recordAdEvents();
        launchHomeKept();
        assertTrue(runUntil(() -> events.contains("FAILED MAINBANNERAD BANNERAD FB"), 2000));
    }

    @Test
    public void aListenerMayLeaveFromItsOwnCallback() {
        // An array holds the listener so the lambda can pass itself to removeStateListener.
        AdLoadListenerInterface[] leaving = new AdLoadListenerInterface[1];
        leaving[0] = (state, position, type, source) -> {
            if (state == AdLoadListenerInterface.State.LOADED) {
                // Removing itself while the state is being handed out must not stop other
                // listeners, such as the recorder, from getting the event.
                AdsStatus.removeStateListener(leaving[0]);
            }
        };
        AdsStatus.addStateListener(leaving[0]);
        List<String> events = AdsTest.recordAdEvents();
        AdsStatus.updateState(AdLoadListenerInterface.State.LOADED, AdsCacheData.Position.LOCALAD, AdsCacheData.AdType.NATIVEAD, AdsCacheData.AdSource.AdMob);
        assertTrue(events.contains("LOADED LOCALAD NATIVEAD AdMob"));
    }

    @Test
    public void anAdScreenWithNoAdForItsPlaceCloses() {
        AdsList.Companion.getInstance().getAdConnectAdsListNaAdMob().clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdmobAdActivity.class).putExtra(AdsCacheData.EXTRA_AD_TYPE, AdsCacheData.Position.CONNECTAD);
        // With no native connect ad in the list, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AdmobAdActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aCachedAdOlderThanTheCacheLimitIsNotShown() {
        MainActivity main = launchHomeKept();
        List<String> events = AdsTest.recordAdEvents();
        home(main).requireView().findViewById(R.id.rl_main_choice).performClick();
        Intent choose = AdsTest.nextStarted(main, ChooseActivity.class);
        // Opening server choice starts loading the back interstitial, which then sits in the
        // memory cache.
        assertTrue(runUntil(() -> events.contains("LOADED BACKAD INTERSTITIALAD AdMob"), 1000));
        // Loaded 31 minutes ago: older than the cache keeps ads.
        AdsMemoryCache.get(ADMOB_BACK_INTERSTITIAL).mLoadTime -= 31 * 60 * 1000L;
        events.clear();
        shadowOf(main).receiveResult(choose, Activity.RESULT_CANCELED, null);
        assertTrue("a new one loads instead", runUntil(() -> events.contains("LOADED BACKAD INTERSTITIALAD AdMob"), 1000));
        // Nothing shows on the return; a fresh ad is loaded instead of showing the stale one.
        assertEquals(Collections.emptyList(), shown(events));
    }

    /** Launches the app as a returning user: neither the splash nor home shows an ad. */
    private void launchShowsNoAd() {
        List<String> events = AdsTest.recordAdEvents();
        MainActivity main = launchHomeKept();
        // The condition never holds, so this waits the full 2 s, long enough for any ad to load
        // and show.
        runUntil(() -> false, 2000);
        assertEquals(Collections.emptyList(), shown(events));
        assertFalse(home(main).requireView().findViewById(R.id.ll_adview_group).isShown());
    }

    /** Goes to server choice and back, where home shows its back ad; the ad events of the trip. */
    private List<String> chooseServerAndReturn(MainActivity main) {
        List<String> events = AdsTest.recordAdEvents();
        home(main).requireView().findViewById(R.id.rl_main_choice).performClick();
        // Clicking the choice row must start ChooseActivity; its intent is needed to deliver the
        // result.
        Intent choose = AdsTest.nextStarted(main, ChooseActivity.class);
        runUntil(() -> false, 1000);
        // A cancelled result from server choice brings home back, where it shows its back ad.
        shadowOf(main).receiveResult(choose, Activity.RESULT_CANCELED, null);
        runUntil(() -> false, 1000);
        return events;
    }

    /** The app takes the backend's ad list with each entry changed, as when it reads a new list. */
    private static void useAdList(Consumer<JSONObject> change) throws IOException {
        // Waits up to 5 s, so that a late first read of the backend's list cannot overwrite the
        // changed one.
        assertTrue("the app has read the backend's list", runUntil(() -> !AdsCacheData.adsInfoList.isEmpty(), 5000));
        // Reads a fresh copy of the backend's list file each time, so changes from an earlier call
        // do not carry over.
        JSONArray ads = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend/ads.json")), UTF_8)).getJSONArray("ads");
        ads.forEach(ad -> change.accept((JSONObject) ad));
        AdsCacheData.adsInfoList = JSON.parseArray(ads.toJSONString(), AdsInfo.class);
        // Refreshing the repository makes the app rebuild its per-source ad lists from the changed
        // entries.
        AdsRepository.Companion.getInstance(RuntimeEnvironment.getApplication()).refreshAd();
    }

    private static boolean isBackInterstitial(JSONObject ad) {
        return ad.getIntValue("adsPosition") == AdsCacheData.AD_POSITION_BACK && ad.getIntValue("adsType") == AdsCacheData.AD_TYPE_INTERSTITIAL;
    }

    /** The app takes ids naming AdMob's app for AdMob's, all others for FB's. */
    private static boolean isAdMob(JSONObject ad) {
        // Entries whose unit id contains "ca-app-" count as AdMob; any other id counts as FB,
        // including the blank ids set above.
        return ad.getString("adsId").contains("ca-app-");
    }

    private static List<String> shown(List<String> events) {
        // Keeps only the events that report an ad actually shown.
        return events.stream().filter(e -> e.startsWith("SHOWED")).collect(Collectors.toList());
    }
}
