/*
 * Starts a banner ad load for an ad id only when the memory cache has no record of that id. loadAd
 * fills a MyBannerAd with the position, type, source and both button statuses, then creates a
 * BannerAdLoader for it, starts the load and keeps that loader on the ad.
 */
package com.rennonor.vpn.manager.ads

import com.rennonor.vpn.data.cache.AdsCacheData.AdSource
import com.rennonor.vpn.data.cache.AdsCacheData.AdType
import com.rennonor.vpn.data.cache.AdsCacheData.Position
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MyBannerAd

class BannerAdLoadManager {

    /**
     * Example: a first call for an id that wasExist does not report builds one loader, while a
     * later call for an id it does report starts no loader.
     */
    fun loadAd(adId: String, position: Position, adType: AdType, adSource: AdSource, closeButtonStatus: Int, adButtonStatus: Int) {
        val myBannerAd = MyBannerAd()
        val wrapper = AdsMemoryCache.get(adId)
        val wasAdIdExist = AdsMemoryCache.wasExist(adId) // 缓存数据中是否有改广告位id
        myBannerAd.setAdPosition(position)
        myBannerAd.setAdType(adType)
        myBannerAd.setAdSource(adSource)
        myBannerAd.setCloseButtonStatus(closeButtonStatus)
        myBannerAd.setAdButtonStatus(adButtonStatus)
        if (!wasAdIdExist) { // 缓存数据不存在， 直接加载数据
            val myBannerAdLoader = BannerAdLoader(myBannerAd, adId)
            myBannerAdLoader.loadAd()
            myBannerAd.setBannerAdLoader(myBannerAdLoader)
        } else {
            // 如果内存中的广告数据存在并检查广告加载状态
            if (wrapper != null && wrapper.myBannerAd != null) {
                val cachedBannerAd = wrapper.myBannerAd
                if (cachedBannerAd.isLoading()) {
                    // 如果广告正在加载中，不需要重复加载
                }
            }
        }
    }

    companion object {
        @Volatile
        private var sInstance: BannerAdLoadManager? = null
        /**
         * Same double-checked locking as AdLoadManager.getInstance.
         */
        fun getInstance(): BannerAdLoadManager {
            if (sInstance == null) {
                synchronized(BannerAdLoadManager::class.java) {
                    if (sInstance == null) {
                        sInstance = BannerAdLoadManager()
                    }
                }
            }
            return (sInstance)!!
        }
    }
}
