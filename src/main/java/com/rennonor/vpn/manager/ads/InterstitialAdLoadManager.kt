/*
 * Process-wide entry point for interstitial ads, keyed by ad unit id in AdsMemoryCache. loadAd
 * builds a fresh MyInterstitialAd holder and starts an InterstitialAdLoader only when the cache
 * has no entry for the id. showAd later looks the id up and passes the stored SDK object to that
 * holder's loader, choosing the AdMob or Facebook show method by adSource.
 */
package com.rennonor.vpn.manager.ads

import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MyInterstitialAd

class InterstitialAdLoadManager {

    companion object {
        @Volatile
        private var instance: InterstitialAdLoadManager? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked first read see a fully
         * built instance, and the second check inside the lock stops two threads from each
         * creating one.
         */
        fun getInstance(): InterstitialAdLoadManager {
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdLoadManager().also { instance = it }
            }
        }
    }

    fun loadAd(
        adId: String,
        position: AdsCacheData.Position,
        adType: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        val mMyInterstitialAd = MyInterstitialAd()
        val cachedValue = AdsMemoryCache.get(adId)
        val wasExist = AdsMemoryCache.wasExist(adId)
        mMyInterstitialAd.adPosition = position
        mMyInterstitialAd.adType = adType
        mMyInterstitialAd.adSource = adSource
        // An id already in the cache starts no new request, whether it is still loading or
        // finished. The holder built above is then discarded.
        if (!wasExist) {
            val adLoader = InterstitialAdLoader(
                mMyInterstitialAd, adId
            )
            adLoader.loadAd()
            // The loader is attached after loadAd returns. showAd reaches it through
            // cachedValue.mMyInterstitialAd.interstitialAdLoader.
            mMyInterstitialAd.interstitialAdLoader = adLoader
        } else if (cachedValue?.mMyInterstitialAd != null) {
            val myInterstitialAd: MyInterstitialAd = cachedValue.mMyInterstitialAd
            if (myInterstitialAd.isLoading) return
        }
    }

    fun showAd(
        adId: String,
        position: AdsCacheData.Position,
        adSource: AdsCacheData.AdSource
    ){
        //获取缓存
        val cachedValue = AdsMemoryCache.get(adId)

        // With no entry for the id, nothing is shown.
        if (cachedValue!=null){
            when (adSource) {
                AdsCacheData.AdSource.AdMob -> {
                    val adMobInterstitialAd = cachedValue.mMyInterstitialAd?.adMobInterstitialAd
                    val myInterstitialAd: MyInterstitialAd = cachedValue.mMyInterstitialAd
                    myInterstitialAd.interstitialAdLoader.showAdAdmob(
                        position,
                        adMobInterstitialAd)
                }
                else -> {
                    val fbInterstitialAd = cachedValue.mMyInterstitialAd?.fbInterstitialAd
                    val myInterstitialAd: MyInterstitialAd = cachedValue.mMyInterstitialAd
                    myInterstitialAd.interstitialAdLoader.showAdFB(
                        position,
                        fbInterstitialAd)
                }
            }
        }

    }

}
