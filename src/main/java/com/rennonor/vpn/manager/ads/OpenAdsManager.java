/*
 * Shows an app-open ad each time the app process returns to the foreground, and keeps one loaded
 * ad ready between showings. The constructor registers for per-activity callbacks, which track the
 * activity to show over, and for process lifecycle events, whose ON_START triggers
 * showAdIfAvailable. Ad unit IDs are copied from AdsList into openAdList on first use, and fetchAd
 * loads from them one after another until one succeeds. A loaded ad counts as usable for four
 * hours; after it is dismissed it is dropped and a new load begins. Every public entry point
 * returns early when AdsCacheData.subUSER is set.
 */
package com.rennonor.vpn.manager.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.data.cache.AdsList;
import com.rennonor.vpn.data.dao.AdsInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.Date;

public class OpenAdsManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String LOG_TAG = "ADS_O_";

    /**
     * Holds the loaded ad; null until a load succeeds and set back to null when the shown ad is
     * dismissed.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final RennoNorApplication myApplication;
    /**
     * Epoch milliseconds of the last successful load, which the four-hour expiry check reads.
     */
    private long loadTime = 0;

    /**
     * Static, so it is shared by every instance; it is set when an ad appears on screen and
     * cleared when the ad is dismissed.
     */
    private static boolean isShowingAd = false;
    private ArrayList<AdsInfo> openAdList = null;

    public OpenAdsManager(RennoNorApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void getAdConfig() {
        if (AdsCacheData.subUSER) {
            return;
        }
        // The list is copied only while openAdList is null and the source is non-empty, so an
        // empty source leaves it null and the copy is tried again on the next call, while changes
        // made after the first copy are not picked up.
        AdsList adsList = AdsList.Companion.getInstance();
        if (openAdList == null) {
            if (adsList.getAdOpenAdsListAd().size() != 0) {
                openAdList = new ArrayList<>(adsList.getAdOpenAdsListAd());
            }
        }

    }

    // Index of the ad unit currently tried; advances on each load failure
    int adIndex = 0;

    /**
     * Loads from the unit at adIndex. Each failure advances adIndex and retries at once, so units
     * are tried in list order until one loads. After the last one fails, adIndex equals size, and
     * that call resets adIndex to 0 without loading.
     */
    public void fetchAd() {
        if (isAdAvailable() || AdsCacheData.subUSER) {
            return;
        }
        getAdConfig();
        // Checking adIndex against size stops the retry chain after the last unit has failed.
        if (openAdList != null && !openAdList.isEmpty() && adIndex < openAdList.size()) {
            String adId = openAdList.get(adIndex).getAdsId();
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAppOpenAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    // Recording the load time here starts the four-hour window that isAdAvailable
                    // checks.
                    loadTime = (new Date()).getTime();
                }

                @Override
                public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    adIndex++;
                    fetchAd();
                }
            };
            final AdRequest request = getAdRequest();
            AppOpenAd.load(myApplication, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } else {
            // After the reset, the next fetchAd call from onStart or a dismissal starts again with
            // the first unit.
            if (openAdList != null && adIndex == openAdList.size()) {
                adIndex = 0;
            }
        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // For example, an ad loaded 3 hours ago is available, but one loaded 5 hours ago is not;
        // appOpenAd is not cleared, and the next fetchAd simply loads a replacement over it.
        return (appOpenAd != null) && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // With numHours = 4 the limit is 4 × 3,600,000 = 14,400,000 ms.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void showAdIfAvailable() {
        if (AdsCacheData.subUSER) {
            return;
        }
        // The else branch also runs while an ad is on screen; fetchAd then returns at once because
        // the ad is still available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad before calling fetchAd makes isAdAvailable false, so
                            // a new load actually starts.
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            // Shows over the activity most recently recorded by onActivityStarted.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * Set on each activity start and cleared when any activity is destroyed.
     */
    private Activity currentActivity;

    /**
     * Process-wide ON_START fires when the first activity of the app becomes visible, which
     * happens on launch and on return from the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference on any activity's destruction, not only when the tracked activity
        // is destroyed.
        currentActivity = null;
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        Log.d(LOG_TAG, "onStart");
    }
}
