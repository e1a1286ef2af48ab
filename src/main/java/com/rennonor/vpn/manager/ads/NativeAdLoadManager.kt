/*
 * Keeps one shared manager that starts native ad loads and shows cached native ads, with
 * AdsMemoryCache deciding both. loadAd starts a NativeAdLoader only when no cache entry exists for
 * the adId, so repeated calls during a load or while an ad waits do nothing. showAd finds the
 * entry and hands the AdMob builder or Facebook ad to the loader kept on it.
 */
package com.rennonor.vpn.manager.ads

import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MyNativeAd

/**
 * native ad manager
 * 原生广告管理器
 */
class NativeAdLoadManager {

    /**
     * 加载原生广告
     * @param adId 广告id
     * @param position 加载的位置
     *
     * 同一个adId已在缓存中时不再重复拉取
     */
    fun loadAd(adId: String, position: AdsCacheData.Position, adType: AdsCacheData.AdType, adSource: AdsCacheData.AdSource, closeButtonStatus: Int, adButtonStatus: Int) {
        val mMyNativeAd= MyNativeAd()
        val mAdCache= AdsMemoryCache.get(adId)
        // Presence in the cache, not load success, decides whether a new request starts.
        val wasExist= AdsMemoryCache.wasExist(adId)

        mMyNativeAd.apply {
            this.adPosition=position
            this.adType=adType
            this.adSource=adSource
            this.closeButtonStatus=closeButtonStatus
            this.adButtonStatus=adButtonStatus
        }
        if (!wasExist) {
            val nativeAdLoader= NativeAdLoader(mMyNativeAd,adId)
            nativeAdLoader.loadAd()
            // Kept on the MyNativeAd because showAd reaches the loader through the cached object's
            // nativeAdLoader.
            mMyNativeAd.nativeAdLoader=nativeAdLoader
        } else if (mAdCache?.mMyNativeAD?.isLoading == true) {
        }
    }

    /**
     * 展示缓存中的原生广告
     */
    fun showAd(adId: String, position: AdsCacheData.Position, adSource: AdsCacheData.AdSource) {
       val mAdCache= AdsMemoryCache.get(adId)
        // Nothing is shown when the adId has no cache entry.
        if (mAdCache != null){
            mAdCache.let {
                // The caller's adSource, not the cached ad's, picks the path; any non-AdMob source
                // goes to the Facebook branch.
                when (adSource) {
                    AdsCacheData.AdSource.AdMob -> {
                        val admobAdbuilder=it.mMyNativeAD?.admobAdbuilder
                        // The !! throws NullPointerException if the entry holds no MyNativeAd; a
                        // null builder is passed on as is.
                        it.mMyNativeAD!!.nativeAdLoader.showAdAdmob(position,admobAdbuilder)
                    }
                    else -> {
                        val fbNativeAd=it.mMyNativeAD?.fbNativeAd
                        it.mMyNativeAD!!.nativeAdLoader.showAdFB(position,fbNativeAd)
                    }
                }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: NativeAdLoadManager? = null

        /**
         * Double-checked locking: the volatile field makes a finished instance visible across
         * threads, and the lock lets concurrent first calls create only one manager.
         */
        fun getInstance(): NativeAdLoadManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = NativeAdLoadManager()
                    }
                }
            }
            return instance!!
        }
    }
}
