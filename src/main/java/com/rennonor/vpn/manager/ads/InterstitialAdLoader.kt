/*
 * Drives one interstitial ad slot through load, show and close for either AdMob or the Facebook
 * Audience Network. It keeps AdsMemoryCache and AdsStatus in step with each stage. loadAd marks
 * the MyInterstitialAd as loading, caches it under adId, creates the network's ad object and
 * attaches a listener. The listeners refresh the cache entry on load, remove it on failure or
 * close, and report each stage to AdsStatus. Impression and click callbacks also bump counters
 * kept in the vpn_settings MMKV store.
 */
package com.rennonor.vpn.manager.ads

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MyInterstitialAd
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.tencent.mmkv.MMKV
import java.util.Date

/**
 * Holds one MyInterstitialAd and the ad unit id it is cached under; every listener created here
 * writes back to that same object and cache key.
 */
class InterstitialAdLoader(private val mMyInterstitialAd: MyInterstitialAd, private val adId:String) {
    fun loadAd() {
        // Set before the request so the ad reads as in flight; only the two onAdLoaded callbacks
        // set it back to false.
        mMyInterstitialAd.isLoading = true
        LogUtils.d(LOGTAG,"请求广告开始")
        // The entry is cached at once, stamped with the request time, so it exists before any
        // callback arrives; success re-stamps it and failure or close removes it.
        val mmvalue= AdsMemoryCache.generateValue(mMyInterstitialAd, Date().time)
        AdsMemoryCache.put(adId,mmvalue)
        // Any source other than AdMob takes the Facebook branch.
        when(mMyInterstitialAd.adSource){
            AdsCacheData.AdSource.AdMob -> {
                val mAdMobInterstitialAd = com.google.android.gms.ads.InterstitialAd(RennoNorApplication.applicationContext)
                mAdMobInterstitialAd.adUnitId=adId
                // Kept on the MyInterstitialAd so the ad object can be reached later through that
                // shared instance.
                mMyInterstitialAd.adMobInterstitialAd=mAdMobInterstitialAd
                // The listener is attached before loadAd is called, so it is in place for the load
                // callbacks.
                adMobAdAdListener(mAdMobInterstitialAd,mMyInterstitialAd.adPosition)
                mAdMobInterstitialAd.loadAd(AdRequest.Builder().build())
            }
            else->{
                val mFbInterstitialAd = com.facebook.ads.InterstitialAd(RennoNorApplication.applicationContext, adId)
                mMyInterstitialAd.fbInterstitialAd=mFbInterstitialAd
                // There is no separate load call here: fbAdAdListener builds the load config with
                // its listener and starts the request itself.
                fbAdAdListener(mFbInterstitialAd,mMyInterstitialAd.adPosition)
            }
        }
    }
    /**
     * Shows a Facebook interstitial only if it is non-null and loaded; otherwise nothing happens.
     * Before showing, it goes through fbAdAdListener, which binds callbacks to the given position
     * and also issues another loadAd on the same object.
     */
    fun showAdFB(position: AdsCacheData.Position, ad: com.facebook.ads.InterstitialAd?) {
        if(ad!=null&&ad.isAdLoaded) {
            fbAdAdListener(ad,position)
            ad.show()
        }
    }
    /**
     * Checks only for null, not for load completion. The new listener replaces the one set at load
     * time, so show, click and close events are reported for the given position.
     */
    fun showAdAdmob(position:AdsCacheData.Position,ad: com.google.android.gms.ads.InterstitialAd?) {
        if(ad!=null){
            adMobAdAdListener(ad,position)
            ad.show()
        }
    }
    /**
     * The Facebook SDK takes its listener through the load config, so this helper both registers
     * the callbacks and starts a load; every call begins a request.
     */
    private fun fbAdAdListener(interstitialAd: com.facebook.ads.InterstitialAd, adPosition: AdsCacheData.Position) {
        //广告加载监听
        val adListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                LogUtils.d(LOGTAG,"Failed----" + adError?.errorMessage)
                // Dropping the entry lets a later load for this adId start a fresh request.
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(AdLoadListenerInterface.State.FAILED, adPosition,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.FB)
            }

            override fun onAdLoaded(ad: Ad?) {
                LogUtils.d(LOGTAG,"广告加载--$adPosition")
                mMyInterstitialAd.isLoading = false
                // Replaces the entry with one stamped at load completion, so its age counts from
                // when the ad became ready rather than when it was requested.
                val value= AdsMemoryCache.generateValue(mMyInterstitialAd, Date().time)
                AdsMemoryCache.put(adId,value)
                AdsStatus.updateState(AdLoadListenerInterface.State.LOADED, adPosition,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.FB)

            }

            //广告展示回调
            override fun onInterstitialDisplayed(ad: Ad?) {
                AdsStatus.updateState(AdLoadListenerInterface.State.SHOWED, adPosition,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.FB)
                LogUtils.d(LOGTAG,"广告show")
               // Pre-increment updates the in-memory count and persists the new value: with
               // adImpressTimes at 4, the store receives 5.
               MMKV.mmkvWithID("vpn_settings").encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                Utils.updateAdShowConfigShow(AdsCacheData.AdSource.FB,adPosition,1)
                Utils.updateAdShowConfigTime(AdsCacheData.AdSource.FB,adPosition)
            }

            //广告被关闭时回调
            override fun onInterstitialDismissed(ad: Ad?) {
                // Removing the entry on dismissal means the next request for this adId builds a
                // new ad object.
                AdsMemoryCache.remove(adId)
                LogUtils.d(LOGTAG,"广告移除")
                AdsStatus.updateState(AdLoadListenerInterface.State.CLOSE, adPosition,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.FB)
            }

            override fun onAdClicked(ad: Ad?) {
                LogUtils.d(LOGTAG,"广告点击")
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                mmkv.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                // Besides the click counter, a click sets the ad_close_invisible flag in the same
                // store.
                mmkv.encode("ad_close_invisible",true)
                Utils.updateAdShowConfigClick(AdsCacheData.AdSource.FB,adPosition,1)
            }

            override fun onLoggingImpression(ad: Ad?) {
            }
        }
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build())
    }
    private fun adMobAdAdListener(interstitialAd:com.google.android.gms.ads.InterstitialAd, position: AdsCacheData.Position){
        // Assigning adListener replaces any earlier listener, so the latest call decides which
        // position the events are reported for.
        interstitialAd.adListener= object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                AdsMemoryCache.remove(adId)
                LogUtils.d(LOGTAG,"广告移除")
                AdsStatus.updateState(AdLoadListenerInterface.State.CLOSE, position,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.AdMob)
            }

            // The integer error code is neither logged nor forwarded; only the FAILED state is
            // reported.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                AdsMemoryCache.remove(adId)
                AdsStatus.updateState(AdLoadListenerInterface.State.FAILED, position,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.AdMob)
            }


            override fun onAdLoaded() {
                super.onAdLoaded()
                LogUtils.d(LOGTAG,"广告加载--$position")
                mMyInterstitialAd.isLoading = false
                val value= AdsMemoryCache.generateValue(mMyInterstitialAd, Date().time)
                AdsMemoryCache.put(adId,value)
                AdsStatus.updateState(AdLoadListenerInterface.State.LOADED, position,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.AdMob)
            }

            override fun onAdClicked() {
                LogUtils.d(LOGTAG,"广告点击")
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                mmkv.encode("ad_click_times", ++AdsCacheData.adClickTimes)
                mmkv.encode("ad_close_invisible",true)
                Utils.updateAdShowConfigClick(AdsCacheData.AdSource.AdMob,position,1)
                super.onAdClicked()
            }

            // Reports SHOWED and counts an impression and show time, matching
            // onInterstitialDisplayed on the Facebook side.
            override fun onAdOpened() {
                super.onAdOpened()
                AdsStatus.updateState(AdLoadListenerInterface.State.SHOWED, position,AdsCacheData.AdType.INTERSTITIALAD,AdsCacheData.AdSource.AdMob)
                LogUtils.d(LOGTAG,"广告打开")
                MMKV.mmkvWithID("vpn_settings").encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                Utils.updateAdShowConfigShow(AdsCacheData.AdSource.AdMob,position,1)
                Utils.updateAdShowConfigTime(AdsCacheData.AdSource.AdMob,position)
            }

            // Increments the persisted impression counter and updates the show config
            // independently of onAdOpened.
            override fun onAdImpression() {
                LogUtils.d(LOGTAG,"广告展示")
                MMKV.mmkvWithID("vpn_settings").encode("ad_impress_times", ++AdsCacheData.adImpressTimes)
                Utils.updateAdShowConfigShow(AdsCacheData.AdSource.AdMob,position,1)
                Utils.updateAdShowConfigTime(AdsCacheData.AdSource.AdMob,position)
                super.onAdImpression()
            }
        }
    }
    companion object{
        /**
         * Tag used by every log line from this loader.
         */
        private var LOGTAG="ADS_I"
    }
}
