/*
 * Sorts the ad entries held in AdsCacheData.adsInfoList into 25 lists, one per source, position
 * and type, and records each accepted entry's settings in MMKV. addAds2List picks AdMob or FB from
 * the ad id and keeps only entries with isShow == 1 whose position and type match a known pair. It
 * appends each kept entry to the matching list and hands it to setPositionInfo. setPositionInfo
 * merges the stored show and click counters for that position into a fresh PositionAdsInfo and
 * writes it back, so counters survive a reload while limits come from the new config.
 * cleanAdInfoList empties the lists and must run before addAds2List is called again, because that
 * method only appends.
 */
package com.rennonor.vpn.data.cache

import com.alibaba.fastjson.JSON
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_BACK
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_BANNER
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_CONNECT
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_CONNECT_REPORT
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_DISCONNECT
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_LOCAL
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_OPEN
import com.rennonor.vpn.data.cache.AdsCacheData.AD_POSITION_SPLASH
import com.rennonor.vpn.data.cache.AdsCacheData.AD_TYPE_BANNER
import com.rennonor.vpn.data.cache.AdsCacheData.AD_TYPE_INTERSTITIAL
import com.rennonor.vpn.data.cache.AdsCacheData.AD_TYPE_NATIVE
import com.rennonor.vpn.data.cache.AdsCacheData.AD_TYPE_NATIVEBANNER
import com.rennonor.vpn.data.cache.AdsCacheData.AD_TYPE_OPEN
import com.rennonor.vpn.data.dao.AdsInfo
import com.rennonor.vpn.data.dao.PositionAdsInfo
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.tencent.mmkv.MMKV

import java.util.Collections
import java.util.Comparator

open class AdsList {
    companion object{
        @Volatile
        private var instance: AdsList? = null
        fun getInstance(): AdsList {
            return instance ?: synchronized(this) {
                instance ?: AdsList().also { instance = it }
            }
        }
    }
    /**
     * AdMob lists, filled only for ids containing "ca-app-". adOpenAdsListAd belongs here because
     * only that branch accepts AD_TYPE_OPEN. Each list keeps config order and does no
     * de-duplication.
     */
    val adBannerAdsListAdMob: ArrayList<AdsInfo> = ArrayList()
    val adConnectAdsListInAdMob: ArrayList<AdsInfo> = ArrayList()
    val adDisConnectAdsListInAdMob: ArrayList<AdsInfo> = ArrayList()
    val adSplashAdsListInAdMob: ArrayList<AdsInfo> = ArrayList()
    val adBackAdsListInAdMob: ArrayList<AdsInfo> = ArrayList()
    val adOpenAdsListAd: ArrayList<AdsInfo> = ArrayList()
    val adBannerAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    val adConnectAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    val adDisConnectAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    val adSplashAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    val adConnectReportAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    val adLocalAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    val adBackAdsListNaAdMob: ArrayList<AdsInfo> = ArrayList()
    /**
     * FB lists, filled for every other id. There is no FB open-ad list, and adBannerAdsListNaFB
     * takes AD_TYPE_NATIVEBANNER where its AdMob counterpart takes AD_TYPE_NATIVE.
     */
    val adBannerAdsListFB: ArrayList<AdsInfo> = ArrayList()
    val adConnectAdsListInFB: ArrayList<AdsInfo> = ArrayList()
    val adDisConnectAdsListInFB: ArrayList<AdsInfo> = ArrayList()
    val adSplashAdsListInFB: ArrayList<AdsInfo> = ArrayList()
    val adBackAdsListInFB: ArrayList<AdsInfo> = ArrayList()
    val adBannerAdsListNaFB: ArrayList<AdsInfo> = ArrayList()
    val adConnectAdsListNaFB: ArrayList<AdsInfo> = ArrayList()
    val adDisConnectAdsListNaFB: ArrayList<AdsInfo> = ArrayList()
    val adSplashAdsListNaFB: ArrayList<AdsInfo> = ArrayList()
    val adConnectReportAdsListNaFB: ArrayList<AdsInfo> = ArrayList()
    val adLocalAdsListNaFB: ArrayList<AdsInfo> = ArrayList()
    val adBackAdsListNaFB: ArrayList<AdsInfo> = ArrayList()

    /**
     * Walks the list once in order and routes each entry to at most one list, because the first
     * matching branch wins. Hidden entries, and entries whose position/type pair has no branch,
     * are skipped silently and get no MMKV record. Nothing is cleared here, so two calls without
     * cleanAdInfoList in between put every entry in its list twice.
     */
    fun addAds2List() {
        for (adsInfo in AdsCacheData.adsInfoList) {
            val position = adsInfo.adsPosition
            val idAd = adsInfo.adsId
            // The source is chosen from the id alone and case-insensitively, so "CA-APP-1" counts
            // as AdMob and any id without the substring goes to the FB branch.
            if (idAd.contains("ca-app-", ignoreCase = true)) {
                // Example: position AD_POSITION_BANNER, isShow 1 and type AD_TYPE_BANNER lands in
                // adBannerAdsListAdMob. The same entry with isShow 0 matches no branch and is
                // dropped.
                if (position == AD_POSITION_BANNER && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_BANNER) {
                    adBannerAdsListAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BANNER, AD_TYPE_BANNER, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_CONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adConnectAdsListInAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_CONNECT, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_DISCONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adDisConnectAdsListInAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_DISCONNECT, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_SPLASH && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adSplashAdsListInAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_SPLASH, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_CONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adConnectAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_CONNECT, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_DISCONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adDisConnectAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_DISCONNECT, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_SPLASH && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adSplashAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_SPLASH, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_BANNER && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adBannerAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BANNER, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_CONNECT_REPORT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adConnectReportAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_CONNECT_REPORT, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_LOCAL && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adLocalAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_LOCAL, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_BACK && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adBackAdsListInAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BACK, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_BACK && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adBackAdsListNaAdMob.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BACK, AD_TYPE_NATIVE, AdsCacheData.AdSource.AdMob)
                } else if (position == AD_POSITION_OPEN && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_OPEN) {
                    adOpenAdsListAd.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_OPEN, AD_TYPE_OPEN, AdsCacheData.AdSource.AdMob)
                }
            } else {
                if (position == AD_POSITION_BANNER && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_BANNER) {
                    adBannerAdsListFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BANNER, AD_TYPE_BANNER, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_CONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adConnectAdsListInFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_CONNECT, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_DISCONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adDisConnectAdsListInFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_DISCONNECT, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_SPLASH && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adSplashAdsListInFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_SPLASH, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.FB)
                }else if (position == AD_POSITION_CONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adConnectAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_CONNECT, AD_TYPE_NATIVE, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_DISCONNECT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adDisConnectAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_DISCONNECT, AD_TYPE_NATIVE, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_SPLASH && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adSplashAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_SPLASH, AD_TYPE_NATIVE, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_BANNER && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVEBANNER) {
                    adBannerAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BANNER, AD_TYPE_NATIVEBANNER, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_CONNECT_REPORT && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adConnectReportAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_CONNECT_REPORT, AD_TYPE_NATIVE, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_LOCAL && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adLocalAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_LOCAL, AD_TYPE_NATIVE, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_BACK && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_INTERSTITIAL) {
                    adBackAdsListInFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BACK, AD_TYPE_INTERSTITIAL, AdsCacheData.AdSource.FB)
                } else if (position == AD_POSITION_BACK && adsInfo.isShow == 1 && adsInfo.adsType == AD_TYPE_NATIVE) {
                    adBackAdsListNaFB.add(adsInfo)
                    setPositionInfo(adsInfo, AD_POSITION_BACK, AD_TYPE_NATIVE, AdsCacheData.AdSource.FB)
                }
            }
        }
    }

    /**
     * Builds the per-position record for one accepted entry and saves it as JSON in its source's
     * MMKV store, keyed by Utils.positionNumber2String(position). Config fields (id, type,
     * position, button states, limits) always come from the new entry. Only adsShowTimes,
     * adsClickTimes, isCanShow and adsShowTimeFlag are taken from any record already stored. The
     * key depends on position alone, so when two entries of one source share a position, the later
     * one overwrites the earlier record but inherits its counters.
     */
    private fun setPositionInfo(
        adsInfo: AdsInfo,
        position: Int,
        idAdType: Int,
        adSource: AdsCacheData.AdSource
    ) {
        val adsPositionInfo = PositionAdsInfo()
        adsPositionInfo.adsId = adsInfo.adsId
        adsPositionInfo.adsType = idAdType
        adsPositionInfo.adsPosition = position
        adsPositionInfo.adButtonStatus = adsInfo.adButtonStatus
        adsPositionInfo.closeButtonStatus = adsInfo.closeButtonStatus
        adsPositionInfo.adsShowTimesLimit = adsInfo.maxShowNum
        adsPositionInfo.adsClickTimesLimit = adsInfo.maxClickNum
        try {
            when (adSource) {
                AdsCacheData.AdSource.AdMob -> {
                    // AdMob and FB records live in separate MMKV stores, so the same position key
                    // can hold different counters for each source.
                    val mmkv = MMKV.mmkvWithID("fp_admob_ads_settings")
                    val ads_config =
                        mmkv.decodeString(Utils.positionNumber2String(position))
                    // A stored value that fails to parse throws into the catch below, which skips
                    // the encode, so the old value stays and this entry's record is not refreshed.
                    val json = JSON.parseObject(ads_config, PositionAdsInfo::class.java)
                    if (json != null) {
                        // Example: the stored record has adsShowTimes 3 and the new config sets
                        // maxShowNum 10, so the saved record ends up with adsShowTimesLimit 10 and
                        // adsShowTimes 3.
                        adsPositionInfo.adsShowTimes = json.adsShowTimes
                        adsPositionInfo.adsClickTimes = json.adsClickTimes
                        adsPositionInfo.isCanShow = json.isCanShow
                        adsPositionInfo.adsShowTimeFlag = json.adsShowTimeFlag
                    }
                    // Replaces the value just read with the merged record; the log line shows the
                    // JSON exactly as stored.
                    val string = JSON.toJSONString(adsPositionInfo)
                    mmkv.encode(Utils.positionNumber2String(position), string)
                    LogUtils.d(
                        "ADS_POSITION_CONFIG",
                        "-----" + Utils.positionNumber2String(position) + "---" + adSource.name + "---" + string
                    )
                }

                AdsCacheData.AdSource.FB -> {
                    val mmkv = MMKV.mmkvWithID("fp_fb_ads_settings")
                    val ads_config =
                        mmkv.decodeString(Utils.positionNumber2String(position))
                    val json = JSON.parseObject(ads_config, PositionAdsInfo::class.java)
                    if (json != null) {
                        adsPositionInfo.adsShowTimes = json.adsShowTimes
                        adsPositionInfo.adsClickTimes = json.adsClickTimes
                        adsPositionInfo.isCanShow = json.isCanShow
                        adsPositionInfo.adsShowTimeFlag = json.adsShowTimeFlag

                    }
                    val string = JSON.toJSONString(adsPositionInfo)
                    mmkv.encode(Utils.positionNumber2String(position), string)
                    LogUtils.d(
                        "ADS_POSITION_CONFIG",
                        "-----" + Utils.positionNumber2String(position) + "---" + adSource.name + "---" + string
                    )
                }
                else -> {}
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //按照出价从高到低排序
    private fun sort(arrayList: ArrayList<AdsInfo>) {
        // Sorts the given list in place by adsPrice, highest first: prices 2, 7, 5 become 7, 5, 2.
        // Equal prices keep their relative order because Collections.sort is stable.
        Collections.sort(
            arrayList,
            object : Comparator<AdsInfo?> {
                // Returns 1 when o2 has the higher price, which moves o2 ahead of o1, and -1 for
                // the reverse. A null on either side compares as equal.
                override fun compare(o1: AdsInfo?, o2: AdsInfo?): Int {
                    return if (o2 != null && o1 != null) {
                        if (o2.adsPrice > o1.adsPrice) { //比较广告价格
                            1
                        } else if (o2.adsPrice < o1.adsPrice) {
                            -1
                        } else {
                            0
                        }
                    } else 0
                }
            })
    }

    /**
     * Empties every list so that addAds2List can refill them without duplicates. The MMKV records
     * written by setPositionInfo are left untouched, so their counters carry into the next fill.
     */
    fun cleanAdInfoList() {
        adBannerAdsListAdMob.clear()
        adBannerAdsListNaAdMob.clear()
        adConnectAdsListInAdMob.clear()
        adDisConnectAdsListInAdMob.clear()
        adSplashAdsListInAdMob.clear()
        adBackAdsListInAdMob.clear()
        adConnectAdsListNaAdMob.clear()
        adDisConnectAdsListNaAdMob.clear()
        adSplashAdsListNaAdMob.clear()
        adConnectReportAdsListNaAdMob.clear()
        adLocalAdsListNaAdMob.clear()
        adBackAdsListNaAdMob.clear()
        adOpenAdsListAd.clear()
        adBannerAdsListFB.clear()
        adBannerAdsListNaFB.clear()
        adConnectAdsListInFB.clear()
        adDisConnectAdsListInFB.clear()
        adSplashAdsListInFB.clear()
        adBackAdsListInFB.clear()
        adConnectAdsListNaFB.clear()
        adDisConnectAdsListNaFB.clear()
        adSplashAdsListNaFB.clear()
        adConnectReportAdsListNaFB.clear()
        adLocalAdsListNaFB.clear()
        adBackAdsListNaFB.clear()
    }
}
