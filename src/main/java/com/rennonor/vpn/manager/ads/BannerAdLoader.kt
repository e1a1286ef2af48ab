/*
 * Starts one banner-style ad request for the placement held in a MyBannerAd and follows it through
 * its lifecycle. loadAd marks the holder as loading and stores a timestamped entry in
 * AdsMemoryCache under the ad unit id. It then picks one of four paths by source and type: an
 * AdMob AdView, an AdMob native loader, a Facebook AdView or a Facebook NativeBannerAd. Each path
 * attaches a listener whose callbacks rewrite the cache entry on success and remove it on failure.
 * They also push the new state to AdsStatus and bump click and impression counters saved in the
 * vpn_settings MMKV store.
 */
package com.rennonor.vpn.manager.ads

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MyBannerAd
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV
import java.util.Date

/**
 * Bound to one holder and one ad unit id. The id is both the SDK unit id and the AdsMemoryCache
 * key, so two loaders given the same id overwrite each other's entry.
 */
class BannerAdLoader(private val myBannerAd: MyBannerAd, private val adId: String) {

    /**
     * Sets exactly one SDK object on the holder, matching its adSource and adType. A type other
     * than BANNERAD or NATIVEBANNERAD creates no SDK object, but the cache entry and the isLoading
     * flag are still set.
     */
    fun loadAd() {
        myBannerAd.isLoading = true
        LogUtils.d(LOGTAG, "请求广告开始")
        // Written before the request so the id is already present in the cache while the request
        // is in flight. A successful load later stores a fresh entry carrying the load time.
        val generateValue = AdsMemoryCache.generateValue(
            myBannerAd,
            Date().time
        )

        AdsMemoryCache.put(adId, generateValue)

        // Any source other than AdMob takes the Facebook branch.
        when (myBannerAd.adSource) {
            AdsCacheData.AdSource.AdMob -> {
                if (myBannerAd.adType == AdsCacheData.AdType.BANNERAD) {
                    val ad = AdView(RennoNorApplication.applicationContext)
                    ad.adUnitId = adId
                    // LARGE_BANNER here versus BANNER_HEIGHT_50 on the Facebook path, so the two
                    // sources render at different heights.
                    ad.setAdSize(AdSize.LARGE_BANNER)
                    // Stored before loading, so the view is already on the holder when onAdLoaded
                    // reports LOADED.
                    myBannerAd.adMobBannerAd = ad
                    adMobBannerAdAdListener(ad)
                } else if (myBannerAd.adType == AdsCacheData.AdType.NATIVEBANNERAD) {
                    // Unlike the banner path, nothing is stored on the holder here. The native ad
                    // is attached only inside the loaded callback.
                    val builder =
                        AdLoader.Builder(RennoNorApplication.applicationContext, adId)
                    adMobNativeBannerAdListener(builder)
                }
            }

            else -> {
                if (myBannerAd.adType == AdsCacheData.AdType.BANNERAD) {
                    val bannerAd =
                        com.facebook.ads.AdView(
                            RennoNorApplication.applicationContext,
                            adId,
                            com.facebook.ads.AdSize.BANNER_HEIGHT_50,
                        )
                    myBannerAd.fbBannerAd = bannerAd
                    fbAdBannerAdListener(bannerAd)
                } else if (myBannerAd.adType == AdsCacheData.AdType.NATIVEBANNERAD) {
                    val bannerAd =
                        com.facebook.ads.NativeBannerAd(
                            RennoNorApplication.applicationContext,
                            adId,
                        )
                    myBannerAd.fbNativeBannerAd = bannerAd
                    fbAdNativeBannerAdListener(bannerAd)

                }
            }
        }


    }

    /**
     * The listener is attached before loadAd is called. Failure clears the cache entry, while
     * success marks the holder finished and rewrites the entry.
     */
    private fun adMobBannerAdAdListener(adView: AdView) {
        val adListener: AdListener = object : AdListener() {

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                LogUtils.d(LOGTAG, "Failed----$errorCode")
                // Removing the id makes AdsMemoryCache report the unit as absent, so a later
                // request can create a new entry.
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.FAILED,
                    myBannerAd.adPosition,
                    myBannerAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                myBannerAd.isLoading = false
                myBannerAd.isFinish = true
                // A new value is built rather than reusing the one from loadAd, so the stored
                // timestamp is the load time and the holder already reads isFinish true.
                val generateValue = AdsMemoryCache.generateValue(
                    myBannerAd,
                    Date().time
                )
                AdsMemoryCache.put(adId, generateValue)

                AdsStatus.updateState(
                    AdLoadListenerInterface.State.LOADED,
                    myBannerAd.adPosition,
                    myBannerAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }


            // A tap fires both the click and the open callback, so only the click is counted.
            override fun onAdClicked() {
                super.onAdClicked()
                val sps = MMKV.mmkvWithID("vpn_settings")
                // Pre-increment updates the shared in-memory counter first and then saves the new
                // total. With adClickTimes at 4, the stored value becomes 5.
                sps.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                Utils.updateAdShowConfigClick(AdsCacheData.AdSource.AdMob, myBannerAd.adPosition,1)
                LogUtils.d(LOGTAG, "广告点击")
            }

            // This listener records only the show count on impression. Show time is updated in
            // onAdOpened instead, and AdsStatus never receives SHOWED from this path.
            override fun onAdImpression() {
                super.onAdImpression()
                Utils.updateAdShowConfigShow(AdsCacheData.AdSource.AdMob, myBannerAd.adPosition,1)
                LogUtils.d(LOGTAG, "广告展示")
            }


            override fun onAdOpened() {
                super.onAdOpened()
                Utils.updateAdShowConfigTime(AdsCacheData.AdSource.AdMob, myBannerAd.adPosition)
                LogUtils.d(LOGTAG, "广告打开")
            }


        }
        adView.adListener = adListener

        // One request per AdView. The callbacks above run when the SDK answers.
        adView.loadAd(AdRequest.Builder().build())

    }


    /**
     * Builds an AdMob native loader that starts video muted. One general listener handles click,
     * impression, failure and close, and a separate listener receives the loaded UnifiedNativeAd.
     */
    private fun adMobNativeBannerAdListener(builder: AdLoader.Builder) {
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        val adRequest = AdRequest.Builder().build()

        val adListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                LogUtils.d(LOGTAG, "广告点击")
                val sps = MMKV.mmkvWithID("vpn_settings")
                sps.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                // Only this native AdMob click sets ad_close_invisible; the other click handlers
                // in this loader only count clicks.
                sps.encode("ad_close_invisible", true)
                Utils.updateAdShowConfigClick(
                    AdsCacheData.AdSource.AdMob,
                    myBannerAd.adPosition,
                    1
                )
            }

            // Unlike the AdMob banner path, an impression here reports SHOWED, saves
            // ad_impress_times, and updates both the show count and the show time.
            override fun onAdImpression() {
                super.onAdImpression()
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.SHOWED,
                    myBannerAd.adPosition,
                    myBannerAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
                LogUtils.d(LOGTAG, "广告展示")
                val sps = MMKV.mmkvWithID("vpn_settings")
                sps.encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                Utils.updateAdShowConfigShow(
                    AdsCacheData.AdSource.AdMob,
                    myBannerAd.adPosition,
                    1
                )
                Utils.updateAdShowConfigTime(AdsCacheData.AdSource.AdMob, myBannerAd.adPosition)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                LogUtils.d(LOGTAG, "Failed----$errorCode")
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.FAILED,
                    myBannerAd.adPosition,
                    myBannerAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }

            // Closing drops the cache entry just as a failure does, so a closed native ad can no
            // longer be found by its id.
            override fun onAdClosed() {
                super.onAdClosed()
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.CLOSE,
                    myBannerAd.adPosition,
                    myBannerAd.adType,
                    AdsCacheData.AdSource.AdMob
                )
            }
        }

        val onUnifiedNativeAdLoadedListener =
            UnifiedNativeAd.OnUnifiedNativeAdLoadedListener { unifiedNativeAd ->
                LogUtils.d(LOGTAG, "广告已经加载--" + myBannerAd.adPosition)
                myBannerAd.isLoading = false
                myBannerAd.isFinish = true
                // The ad is stored on the holder before the cache entry is rebuilt, so
                // generateValue receives a holder that already carries the UnifiedNativeAd.
                myBannerAd.adMobNativeBannerAd = unifiedNativeAd
                val generateValue = AdsMemoryCache.generateValue(
                    myBannerAd,
                    Date().time
                )
                AdsMemoryCache.put(adId, generateValue)
                AdsStatus.updateState(
                    AdLoadListenerInterface.State.LOADED,
                    myBannerAd.adPosition,
                    myBannerAd.adType,
                    AdsCacheData.AdSource.AdMob
                )

            }

        // The builder is changed in place, so the result of this chain is not kept before build is
        // called.
        builder.withAdListener(adListener)
            .forUnifiedNativeAd(onUnifiedNativeAdLoadedListener)
            .withNativeAdOptions(adOptions)

        val adLoader = builder.build()
        adLoader.loadAd(adRequest)
    }


    /**
     * For the Facebook banner, success rewrites the cache entry and records the show time at load,
     * because onLoggingImpression does nothing here.
     */
    private fun fbAdBannerAdListener(bannerAd: com.facebook.ads.AdView) {
        try {
            val loadBannerAdListener = object : com.facebook.ads.AdListener {
                override fun onError(ad: Ad?, adError: AdError?) {
                    // adError is nullable, and a null value prints as null in the log.
                    LogUtils.d(LOGTAG, "Failed----${adError?.errorMessage}")
                    AdsMemoryCache.remove(adId)
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.FAILED,
                        myBannerAd.adPosition,
                        myBannerAd.adType,
                        AdsCacheData.AdSource.FB
                    )
                }

                override fun onAdLoaded(ad: Ad?) {
                    myBannerAd.isLoading = false
                    myBannerAd.isFinish = true
                    val generateValue = AdsMemoryCache.generateValue(
                        myBannerAd,
                        Date().time
                    )
                    AdsMemoryCache.put(adId, generateValue)
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.LOADED,
                        myBannerAd.adPosition,
                        myBannerAd.adType,
                        AdsCacheData.AdSource.FB
                    )
                    Utils.updateAdShowConfigTime(AdsCacheData.AdSource.FB, myBannerAd.adPosition)
                }


                override fun onAdClicked(ad: Ad?) {
                    val sps = MMKV.mmkvWithID("vpn_settings")
                    sps.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                    LogUtils.d(LOGTAG, "广告点击")
                    Utils.updateAdShowConfigClick(AdsCacheData.AdSource.FB, myBannerAd.adPosition,1)
                }

                override fun onLoggingImpression(ad: Ad?) {

                }
            }

            // The listener travels inside the load config rather than being set on the view.
            val loadAdConfig =
                bannerAd.buildLoadAdConfig().withAdListener(loadBannerAdListener).build()
            bannerAd.loadAd(loadAdConfig)

        } catch (e: Exception) {
        }

    }

    /**
     * For the Facebook native banner, the load config asks the SDK to cache all media, and
     * impressions are handled as on the AdMob native path.
     */
    private fun fbAdNativeBannerAdListener(nativeBannerAd: NativeBannerAd) {
        try {
            val nativeAdListener = object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {

                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    AdsMemoryCache.remove(adId)
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.FAILED,
                        myBannerAd.adPosition,
                        myBannerAd.adType,
                        AdsCacheData.AdSource.FB
                    )
                    LogUtils.d(LOGTAG, "Failed----${adError?.errorMessage}")
                }

                override fun onAdLoaded(ad: Ad?) {
                    myBannerAd.isLoading = false
                    myBannerAd.isFinish = true
                    val generateValue = AdsMemoryCache.generateValue(
                        myBannerAd,
                        Date().time
                    )
                    AdsMemoryCache.put(adId, generateValue)
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.LOADED,
                        myBannerAd.adPosition,
                        myBannerAd.adType,
                        AdsCacheData.AdSource.FB
                    )

                }

                override fun onAdClicked(ad: Ad?) {
                    val sps = MMKV.mmkvWithID("vpn_settings")
                    sps.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                    LogUtils.d(LOGTAG, "广告点击")
                    Utils.updateAdShowConfigClick(AdsCacheData.AdSource.FB, myBannerAd.adPosition,1)
                }

                // This is where the Facebook native path reports SHOWED, saves the impression
                // counter and updates show count and time.
                override fun onLoggingImpression(ad: Ad?) {
                    LogUtils.d(LOGTAG, "广告展示")
                    val sps = MMKV.mmkvWithID("vpn_settings")
                    sps.encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                    Utils.updateAdShowConfigShow(AdsCacheData.AdSource.FB, myBannerAd.adPosition,1)
                    Utils.updateAdShowConfigTime(AdsCacheData.AdSource.FB, myBannerAd.adPosition)
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.SHOWED,
                        myBannerAd.adPosition,
                        myBannerAd.adType,
                        AdsCacheData.AdSource.FB
                    )
                }
            }

            val loadAdConfig =
                nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener)
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build();

            nativeBannerAd.loadAd(loadAdConfig);


        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Tag shared by every log call in this loader.
         */
        val LOGTAG = "ADS_B"
    }

}
