/*
 * Loads one native ad for a single ad unit id from either the AdMob or the Audience Network SDK,
 * chosen by the holder's ad source, and reports each stage through AdsStatus.updateState. The
 * MyNativeAd passed in is shared state. loadAd marks it loading and records it in AdsMemoryCache
 * under the ad id with a timestamp. The load callbacks later clear the loading flag, mark it
 * finished and refresh the cache entry, and on the AdMob path they also store the ad. A failure,
 * or an AdMob close, removes the cache entry, and clicks and impressions bump the daily counters
 * kept both in AdsCacheData and in the vpn_settings MMKV store.
 */
package com.rennonor.vpn.manager.ads

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface.State
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MyNativeAd
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.tencent.mmkv.MMKV

import java.util.Date

/**
 * Every callback registered here writes to the same myNativeAd and uses adId as the cache key, so
 * both stay fixed for the loader's lifetime.
 */
class NativeAdLoader(
    private val myNativeAd: MyNativeAd,
    private val adId: String
) {

    companion object {
        /**
         * Tag for every log message here; the setter is private, so only this class can change it.
         */
        var LOGTAG = "ADS_N"
            private set
    }

    /**
     * Starts one request for the holder's source and returns at once; results arrive later through
     * the listeners registered below.
     */
    fun loadAd() {
        myNativeAd.isLoading = true
        LogUtils.d(LOGTAG, "请求广告开始")

        // The cache entry is written before the request goes out, so the holder is in
        // AdsMemoryCache from the moment loading starts; the entry stays until a success rewrites
        // it or a failure removes it.
        AdsMemoryCache.put(adId, AdsMemoryCache.generateValue(myNativeAd, Date().time))
        // Any source other than AdMob, FB included, takes the Audience Network branch.
        when (myNativeAd.adSource) {

            AdsCacheData.AdSource.AdMob -> {
                val builder = AdLoader.Builder(RennoNorApplication.applicationContext, adId)
                // The builder is kept on the holder so that a later showAdAdmob call can be passed
                // it.
                myNativeAd.admobAdbuilder = builder
                adMobAdAdListener(builder, myNativeAd.adPosition)
            }
            else -> {
                val ad = NativeAd(RennoNorApplication.applicationContext, adId)
                // The ad object is stored on the holder before loading, so it is reachable there
                // while the request is still in flight.
                myNativeAd.fbNativeAd = ad
                fbAdAdListener(ad, myNativeAd.adPosition)
            }
        }
    }

    /**
     * Only an ad that has already loaded is shown: its LOADED state is reported again for the
     * position, so the screens there show the cached ad.
     */
    fun showAdFB(position: AdsCacheData.Position, ad: NativeAd?) {
        if (ad != null && ad.isAdLoaded) {
            AdsStatus.updateState(State.LOADED, position, myNativeAd.adType, AdsCacheData.AdSource.FB)
        }
    }

    /**
     * Shows the ad that the stored builder loaded, in the same way; a null builder or an ad that
     * has not loaded yet is ignored.
     */
    fun showAdAdmob(position: AdsCacheData.Position, builder: AdLoader.Builder?) {
        if (builder != null && myNativeAd.adMobNativeAd != null) {
            AdsStatus.updateState(State.LOADED, position, myNativeAd.adType, AdsCacheData.AdSource.AdMob)
        }
    }

    /**
     * Sets muted video, registers the event listener and the unified native ad callback, then
     * builds and sends the request; because every step uses safe calls, a null builder sends no
     * request and reports nothing.
     */
    private fun adMobAdAdListener(builder: AdLoader.Builder?, adPosition: AdsCacheData.Position) {
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        val adRequest = AdRequest.Builder().build()

        builder?.withAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(error: Int) {
                LogUtils.d(LOGTAG, "Failed----$error")
                // Dropping the cache entry first means the id no longer counts as cached when
                // FAILED is reported.
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(State.FAILED, adPosition, myNativeAd.adType, AdsCacheData.AdSource.AdMob)
            }

            override fun onAdClicked() {
                super.onAdClicked()
                LogUtils.d(LOGTAG, "广告点击")
                // The in-memory click count goes up by one and the new value is both stored back
                // in AdsCacheData and persisted, e.g. 4 becomes 5 in both places; initConfig
                // zeroes the stored counts on a new day.
                MMKV.mmkvWithID("vpn_settings").encode(
                    "ad_click_times",
                    AdsCacheData.adClickTimes.plus(1)
                        .also { AdsCacheData.adClickTimes = it })
                // Any click sets ad_close_invisible to true.
                MMKV.mmkvWithID("vpn_settings")
                    .encode("ad_close_invisible", true);
                Utils.updateAdShowConfigClick(
                    AdsCacheData.AdSource.AdMob,
                    adPosition,
                    1
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // On this path SHOWED is reported before the impression counters and show config
                // are updated.
                AdsStatus.updateState(
                    State.SHOWED,
                    adPosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
                LogUtils.d(LOGTAG, "广告展示")
                MMKV.mmkvWithID("vpn_settings").encode(
                    "ad_impress_times",
                    AdsCacheData.adImpressTimes.plus(1)
                        .also { AdsCacheData.adImpressTimes = it }
                )
                Utils.updateAdShowConfigShow(
                    AdsCacheData.AdSource.AdMob,
                    adPosition,
                    1
                )
                Utils.updateAdShowConfigTime(AdsCacheData.AdSource.AdMob, adPosition)

            }

            override fun onAdClosed() {
                super.onAdClosed()
                // After a close the id has no cache entry until loadAd runs again.
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(
                    State.CLOSE,
                    adPosition,
                    myNativeAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }

        })?.forUnifiedNativeAd { ad ->
            LogUtils.d(LOGTAG, "广告已经加载--" + myNativeAd.adPosition);
            // On success the flags and the ad are set on the holder before the entry is rewritten
            // with the current time, and LOADED is reported last.
            myNativeAd.isLoading = false
            myNativeAd.isFinish = true
            myNativeAd.adMobNativeAd = ad;
            AdsMemoryCache.put(adId, AdsMemoryCache.generateValue(myNativeAd, Date().time))
            AdsStatus.updateState(
                State.LOADED,
                adPosition,
                myNativeAd.adType,
                AdsCacheData.AdSource.AdMob
            )
        }?.withNativeAdOptions(adOptions);
        // build() applies everything configured above, so any option has to be set on the builder
        // before this line.
        val adLoader = builder?.build()
        adLoader?.loadAd(adRequest)
    }

    /**
     * Loads through Audience Network with all media cached during loading; the ad object is
     * already on the holder, so onAdLoaded only updates the flags and the cache.
     */
    private fun fbAdAdListener(nativeAd: NativeAd, adPosition: AdsCacheData.Position) {
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                .withAdListener(object : NativeAdListener {
                    override fun onMediaDownloaded(ad: Ad?) {

                    }

                    // Same order as the AdMob failure: the cache entry goes first, then FAILED is
                    // reported.
                    override fun onError(ad: Ad?, error: AdError?) {
                        LogUtils.d(LOGTAG, "Failed----" + error?.errorMessage)
                        AdsMemoryCache.remove(adId)
                        AdsStatus.updateState(
                            State.FAILED,
                            adPosition,
                            myNativeAd.adType,
                            AdsCacheData.AdSource.FB
                        )
                    }

                    override fun onAdLoaded(ad: Ad) {
                        LogUtils.d(LOGTAG, "广告加载--$adPosition")
                        myNativeAd.isLoading = false
                        myNativeAd.isFinish = true
                        AdsMemoryCache.put(adId, AdsMemoryCache.generateValue(myNativeAd, Date().time))
                        AdsStatus.updateState(
                            State.LOADED,
                            adPosition,
                            myNativeAd.adType,
                            AdsCacheData.AdSource.FB
                        )
                    }

                    override fun onAdClicked(ad: Ad?) {
                        LogUtils.d(LOGTAG, "广告点击")
                        MMKV.mmkvWithID("vpn_settings").encode(
                            "ad_click_times",
                            AdsCacheData.adClickTimes.plus(1)
                                .also { AdsCacheData.adClickTimes = it })
                        MMKV.mmkvWithID("vpn_settings")
                            .encode("ad_close_invisible", true);
                        Utils.updateAdShowConfigClick(
                            AdsCacheData.AdSource.FB,
                            adPosition,
                            1
                        )
                    }

                    // Unlike the AdMob impression callback, SHOWED is reported only after the
                    // counters, show count and show time are updated.
                    override fun onLoggingImpression(ad: Ad?) {
                        LogUtils.d(LOGTAG, "广告展示")
                        MMKV.mmkvWithID("vpn_settings").encode(
                            "ad_impress_times",
                            AdsCacheData.adImpressTimes.plus(1)
                                .also { AdsCacheData.adImpressTimes = it }
                        )
                        Utils.updateAdShowConfigShow(
                            AdsCacheData.AdSource.FB,
                            adPosition,
                            1
                        )
                        Utils.updateAdShowConfigTime(AdsCacheData.AdSource.FB, adPosition)
                        AdsStatus.updateState(
                            State.SHOWED,
                            adPosition,
                            myNativeAd.adType,
                            AdsCacheData.AdSource.FB
                        )
                    }

                })
                .build()
        )
    }
}
