/*
 * Drives the app's ad placements under Robolectric against the test backend, whose ad list this
 * class rewrites once before any test runs. Each test launches home, triggers one placement
 * (splash, return from server choice, home banner, locale screen, app open) and checks either the
 * views the ad fills or the events caught by a listener added through AdsStatus.addStateListener.
 * Started activities are not launched by themselves: tests pull their intents with nextStarted and
 * build them by hand. The main looper only moves as runUntil idles it.
 */
package com.rennonor.vpn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.rennonor.vpn.adapter.AdsStatus;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.manager.ads.OpenAdsManager;
import com.rennonor.vpn.ui.activity.ChooseActivity;
import com.rennonor.vpn.ui.activity.LocalsActivity;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.view.adview.TemplateView;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.zentetro.pro.ui.activity.AdmobAdActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends HomeTestBase {
    /** The backend's ad list for this class: the splash's interstitials switched off, its native ads closing by countdown. */
    @BeforeClass
    public static void splashWithNativeAds() throws IOException {
        // Runs after the base class's startBackend, since JUnit 4 runs a superclass's class set-up
        // first; the rewritten copy is then named by the rennonor.backend.dir property for the
        // whole class.
        serveAdList(ad -> {
            if (ad.getIntValue("adsPosition") == AdsCacheData.AD_POSITION_SPLASH) {
                if (ad.getIntValue("adsType") == AdsCacheData.AD_TYPE_INTERSTITIAL) {
                    ad.put("isShow", 0);
                } else {
                    ad.put("closeButtonStatus", 2);
                }
            }
        });
    }

    @Test
    public void splashShowsItsFullScreenAdThenHomeAndTheAdClosesAfterItsCountdown() {
        // Frames only as the looper's clock moves, so the countdown keeps its seconds.
        ShadowChoreographer.setPaused(true);
        // Registered before the activity is built, so the splash's SHOWED event, sent during the
        // launch, is caught.
        List<String> events = recordAdEvents();
        AppConfiguration.putIsNewUser(false);
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = homeController.get();
        // A one-slot array, because the lambda below may only capture effectively final locals yet
        // must hand the intent out.
        Intent[] started = new Intent[1];
        // nextStarted drops any other intents it pops, so the ad screen is still found if the
        // launch starts other screens too; the wait is up to 10 s of looper clock.
        assertTrue(runUntil(() -> (started[0] = nextStarted(main, AdmobAdActivity.class)) != null, 10000));
        assertEquals(AdsCacheData.Position.SPLASHAD, started[0].getSerializableExtra(AdsCacheData.EXTRA_AD_TYPE));

        // Read on the looper's clock before the ad screen exists, so the check at the end measures
        // from its creation.
        long opened = SystemClock.uptimeMillis();
        // The same steps as setup() except that the window is not made visible; Robolectric does
        // not create started activities, so the ad screen is built from the intent.
        ActivityController<AdmobAdActivity> adScreen = Robolectric.buildActivity(AdmobAdActivity.class, started[0]).create().start().postCreate(null).resume();
        AdmobAdActivity ad = adScreen.get();
        assertTrue("home opens behind the ad", runUntil(() -> home(main) != null && home(main).isResumed(), 1000));
        // The title comes from the splash native entry of the rewritten ad list.
        assertEquals("Ad ca-app-pub-0000000000000000/0000000002", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertTrue(events.contains("SHOWED SPLASHAD NATIVEAD AdMob"));

        View skip = ad.findViewById(R.id.ll_skip);
        // Tapped right away, skip must not close the screen while the countdown runs.
        skip.performClick();
        assertFalse(ad.isFinishing());
        // Each pass taps again and then, if the screen is still open, advances the clock by 100
        // ms; 6 s leaves room past the 5 s countdown.
        assertTrue(runUntil(() -> {
            skip.performClick();
            return ad.isFinishing();
        }, 6000));
        // The difference is on the looper clock, e.g. opened at 1000 ms and finishing first seen
        // at 6100 ms gives 5100, which passes.
        assertTrue("skip works only after 5 s", SystemClock.uptimeMillis() - opened >= 5000);
        // Tearing the ad screen down must leave home resumed, as it was behind the ad.
        adScreen.pause().stop().destroy();
        assertTrue(home(main).isResumed());
    }

    @Test
    public void returningFromServerChoiceShowsTheBackInterstitial() {
        MainActivity main = launchHomeKept();
        // Recording starts only after home is up, so the launch's splash events are not in the
        // list.
        List<String> events = recordAdEvents();
        // Opening server choice is what loads the back interstitial; the LOADED event must arrive
        // before returning.
        home(main).requireView().findViewById(R.id.rl_main_choice).performClick();
        Intent choose = nextStarted(main, ChooseActivity.class);
        assertTrue(runUntil(() -> events.contains("LOADED BACKAD INTERSTITIALAD AdMob"), 1000));

        // Delivers a cancelled result, as if the user backed out of server choice without picking.
        shadowOf(main).receiveResult(choose, Activity.RESULT_CANCELED, null);
        assertTrue(runUntil(() -> events.contains("CLOSE BACKAD INTERSTITIALAD AdMob"), 1000));
        // The list keeps every event, so SHOWED is still there once CLOSE has arrived.
        assertTrue(events.contains("SHOWED BACKAD INTERSTITIALAD AdMob"));
    }

    @Test
    public void homeShowsTheBannerAd() {
        MainActivity main = launchHomeKept();
        ViewGroup banner = home(main).requireView().findViewById(R.id.ll_adview);
        // Waits for exactly one ad view inside the container, and for the container and all its
        // ancestors to be visible.
        assertTrue(runUntil(() -> banner.getChildCount() == 1 && banner.isShown(), 2000));
        List<String> shown = new ArrayList<>();
        // texts skips hidden views and empty texts, so the only text left is the ad's title.
        texts(banner, shown);
        assertEquals(Collections.singletonList("Ad ca-app-pub-0000000000000000/0000000009"), shown);
    }

    @Test
    public void localeScreenShowsItsNativeAd() {
        MainActivity main = launchHomeKept();
        home(main).requireView().findViewById(R.id.iv_main_local).performClick();
        // The locale screen is built from the intent home started, as Robolectric does not launch
        // it.
        LocalsActivity locals = Robolectric.buildActivity(LocalsActivity.class, nextStarted(main, LocalsActivity.class)).setup().get();
        TemplateView ad = locals.findViewById(com.rennonor.vpn.network.tec.R.id.b8);
        TextView title = ad.findViewById(R.id.native_ad_title);
        // contentEquals compares the title's CharSequence directly, whatever span type the view
        // holds.
        assertTrue(runUntil(() -> ad.isShown() && "Ad ca-app-pub-0000000000000000/0000000012".contentEquals(title.getText()), 2000));
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesBackToTheForeground() {
        launchHomeKept();
        OpenAdsManager openAds = ((RennoNorApplication) RuntimeEnvironment.getApplication()).openAdsManager;
        // Relies on the base class resetting ProcessLifecycleOwner after each test, so the process
        // starts resumed with this test's home.
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // The first return loads the ad, the next one shows it.
        toBackgroundAndBack();
        // isAdAvailable turns true once the load started by the first return finishes.
        assertTrue(runUntil(openAds::isAdAvailable, 1000));
        // Clearing the log leaves only the second return's messages to search.
        ShadowLog.clear();
        toBackgroundAndBack();
        assertTrue(ShadowLog.getLogsForTag("ADS_O_").stream().anyMatch(log -> log.msg.equals("Will show ad.")));
    }

    /** The app goes to the background until the process is stopped, then home comes back. */
    private void toBackgroundAndBack() {
        // ProcessLifecycleOwner sends its stop only after a short delay once the last activity
        // stops, hence the wait for CREATED below rather than a single idle.
        homeController.pause().stop();
        assertTrue(runUntil(() -> ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED, 2000));
        // restart() then resume() brings the process back to RESUMED, which is the return to the
        // foreground under test.
        homeController.restart().resume();
    }

    /** Serves a copy of the backend's data with each entry of its ad list changed. */
    static void serveAdList(Consumer<JSONObject> change) throws IOException {
        // Changes go to a fresh temporary copy, never to stubs/backend itself.
        Path dir = Files.createTempDirectory("backend");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs/backend"))) {
            // The cast lets a for-each walk the stream; Files.copy copies each top-level entry, a
            // directory only as an empty one.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, dir.resolve(file.getFileName()));
            }
        }
        // OrderedField keeps the keys in file order, so the rewritten file differs only in what
        // change touched.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dir.resolve("ads.json")), UTF_8), Feature.OrderedField);
        // Each element of ads must be an object; change edits it in place inside data, which is
        // then written back.
        data.getJSONArray("ads").forEach(ad -> change.accept((JSONObject) ad));
        Files.write(dir.resolve("ads.json"), data.toJSONString().getBytes(UTF_8));
        // Set last, so the property names a directory that already holds the edited ads.json.
        System.setProperty("rennonor.backend.dir", dir.toString());
    }

    /** Records the app's ad events from now on as "STATE POSITION TYPE SOURCE". */
    static List<String> recordAdEvents() {
        // A copy-on-write list lets tests call contains while the listener adds from any thread,
        // without a ConcurrentModificationException.
        List<String> events = new CopyOnWriteArrayList<>();
        AdsStatus.addStateListener((state, position, type, source) -> events.add(state + " " + position + " " + type + " " + source));
        // Cleared after registering, so the list starts empty even if events arrive as the
        // listener is added.
        events.clear();
        return events;
    }

    /** The next activity of the given class the activity started, skipping others, or null. */
    static Intent nextStarted(Activity activity, Class<? extends Activity> cls) {
        // Each call removes intents from the shadow's queue, so the ones it skips are gone for
        // later calls; the loop ends with null once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent without a component is passed over.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }
}
