/*
 * Builds per-slot ad unit lists from the server ad configuration and starts ad loads from them. It
 * covers banner, native banner, interstitial and native slots, for one ad network per call.
 * refreshAd registers configListener and either fetches the configuration or, when
 * AdsCacheData.adsInfoList already has entries, calls initAdsID directly. initAdsID rebuilds the
 * AdsList lists and posts FINISH on AdsGetConfigStatus. Each public load method maps a position to
 * its request index in AdsCacheData; a private overload picks the AdMob or FB list, posts NONE
 * through AdsStatus when it cannot load, and hands the chosen entry to a loader manager. The
 * request indexes are global fields that the reset methods set back to zero.
 */
package com.rennonor.vpn.repository

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.adapter.AdsGetConfigStatus
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.api.AdsConfigListenerInterface
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.dao.AdsInfo
import com.rennonor.vpn.manager.ads.AdsLoaderManagerProvider
import com.rennonor.vpn.utils.LocalThreadPools
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.config.AppAPI
import com.rennonor.vpn.utils.network.SingleVolleyRequestQueue
import com.rennonor.vpn.utils.network.XStringRequest
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys
import com.tencent.mmkv.MMKV
import java.util.ArrayList

/**
 * 广告数据仓库类，负责管理广告请求状态和逻辑
 */
class AdsRepository private constructor(private val context: Context) {

    /**
     * One instance per process. The Context passed to the first getInstance call is the one kept
     * in the context field, and the contexts given to later calls are ignored.
     */
    companion object {
        /**
         * Volatile so that a thread reading instance outside the lock sees the object another
         * thread assigned inside the synchronized block.
         */
        @Volatile
        private var instance: AdsRepository? = null
        
        fun getInstance(context: Context): AdsRepository {
            // Double-checked creation. The unlocked read returns at once after the first build.
            // The second null check, inside the lock, stops two threads that both saw null from
            // each constructing a repository.
            return instance ?: synchronized(this) {
                instance ?: AdsRepository(context).also { instance = it }
            }
        }
    }
    
    // 广告管理器
    private val interstitialAdLoadManager = AdsLoaderManagerProvider.providerInterstitialAdLoadManager()
    /**
     * The managers are taken from AdsLoaderManagerProvider once, when the repository is built.
     * nativeAdLoadManager serves only the native slot loads below.
     */
    private val nativeAdLoadManager = AdsLoaderManagerProvider.providerNativeAdLoadManager()
    /**
     * Both plain banner and native-banner loads go through this manager, told apart only by the
     * AdType argument.
     */
    private val bannerAdLoadManager = AdsLoaderManagerProvider.providerBannerLoadManager()
    /**
     * Every load method reads the lists this object holds, and initAdsID clears and refills them,
     * so a load running during a rebuild can see them partly filled.
     */
    private val adsList = AdsList.getInstance()
    /**
     * Acts only on SUCCESS by calling initAdsID. Every other state falls into the empty branch, so
     * a failed fetch leaves the existing lists and indexes as they were.
     */
    private val configListener = object : AdsConfigListenerInterface {
        override fun onStateChange(state: AdsConfigListenerInterface.State) {
            when (state) {
                AdsConfigListenerInterface.State.SUCCESS -> {
                    LogUtils.d("ADS_CONFIG", "从服务器获取广告配置成功")
                    initAdsID()
                }
                else -> {}
            }
        }
    }

    /**
     * 重置所有广告请求索引
     */
    fun resetRequestIndex() {
        // Zeroes the interstitial indexes for connect, disconnect, splash and back, so the next
        // interstitial load of each slot takes the first entry of its list again. The banner index
        // is zeroed too. Native indexes are left untouched; resetRequestIndexNa handles those.
        AdsCacheData.requestAdIndexInConnect = 0
        AdsCacheData.requestAdIndexInDisConnect = 0
        AdsCacheData.requestAdIndexInSplash = 0
        AdsCacheData.requestAdIndexBanner = 0
        AdsCacheData.requestAdIndexInBack = 0
    }

    /**
     * 重置Banner广告请求索引
     */
    fun resetRequestIndexBanner() {
        // Zero reopens the banner gate. The private loadBannerAd only loads while
        // requestAdIndexBanner is below the size of the chosen banner list.
        AdsCacheData.requestAdIndexBanner = 0
    }

    /**
     * 重置原生Banner广告请求索引
     */
    fun resetRequestIndexBannerNa() {
        // Only this one field changes; the interstitial, banner and other native indexes keep
        // their values.
        AdsCacheData.requestAdIndexNaBanner = 0
    }

    /**
     * 重置原生广告请求索引
     */
    fun resetRequestIndexNa() {
        // Zeroes all seven native slot indexes, including connect report and local, so each native
        // load takes entry 0 of its list again. Interstitial and banner indexes are not changed
        // here.
        AdsCacheData.requestAdIndexNaConnect = 0
        AdsCacheData.requestAdIndexNaDisConnect = 0
        AdsCacheData.requestAdIndexNaSplash = 0
        AdsCacheData.requestAdIndexNaEmbed = 0
        AdsCacheData.requestAdIndexNaConnectReport = 0
        AdsCacheData.requestAdIndexNaLocal = 0
        AdsCacheData.requestAdIndexNaBack = 0
    }

    /**
     * 刷新广告配置
     */
    fun refreshAd() {
        // When AdsCacheData.subUSER is true, the whole refresh is skipped. No listener is
        // registered, no configuration is requested, and the ad lists keep whatever they held.
        if (AdsCacheData.subUSER) {
            return
        }
        
        // The same listener is registered on every call, so it is added only once and each
        // SUCCESS runs initAdsID once.
        AdsGetConfigStatus.addStateListener(configListener)

        // The listener is registered before this branch so that a SUCCESS from the request started
        // here still reaches initAdsID. With an empty adsInfoList, the configuration is requested
        // through ConfigRepository and the lists are built later from the listener. Otherwise they
        // are rebuilt right away from the cached entries.
        if (AdsCacheData.adsInfoList.isEmpty()) {
            ConfigRepository.getInstance(RennoNorApplication.applicationContext).getAdsConfig()
        } else {
            // With entries already cached no request is made, so the lists can lag behind the
            // server until adsInfoList is emptied and refreshAd runs again.
            initAdsID()
        }
    }

    /**
     * 清空广告信息列表
     */
    private fun cleanAdInfoList() {
        adsList.cleanAdInfoList()
    }

    /**
     * 清空广告列表或映射
     */
    private fun cleanAdsListOrMap() {
        cleanAdInfoList()
    }

    /**
     * 初始化广告ID
     */
    private fun initAdsID() {
        // Reads the shared cache directly, so it sees whatever the configuration request last
        // stored there.
        val adsInfos = AdsCacheData.adsInfoList
        if (!adsInfos.isEmpty()) {
            // Clearing first means addAds2List fills lists that start out empty, rather than
            // building on what an earlier refresh left in them.
            cleanAdInfoList()
            adsList.addAds2List()
            // FINISH is posted only after the rebuild, so a listener that starts loads on FINISH
            // reads the new lists.
            AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.FINISH)
        } else {
            // On an empty cache, only this log runs. The lists keep their old contents and FINISH
            // is not posted from this path.
            LogUtils.d("ADS__", "AdsInfoList为空")
        }
    }

    /**
     * 加载Banner广告
     */
    @Synchronized
    fun loadBannerAd(context: Context, adSource: AdsCacheData.AdSource) {
        // The @Synchronized on this public method locks the repository. That lock also covers the
        // unsynchronized private overload it calls, so banner selection never overlaps with native
        // or interstitial selection. The position is always MAINBANNERAD, whatever slot the caller
        // has in mind.
        if (checkAdShowConfig()) {
            loadBannerAd(
                context,
                AdsCacheData.requestAdIndexBanner,
                AdsCacheData.Position.MAINBANNERAD,
                adSource
            )
        }
    }

    /**
     * 加载原生Banner广告
     */
    fun loadNativeBannerAd(context: Context, position: AdsCacheData.Position, adSource: AdsCacheData.AdSource) {
        // Unlike loadBannerAd, the selection runs on a LocalThreadPools worker, so this method
        // returns before any list is read. Failures show up only as AdsStatus updates.
        if (checkAdShowConfig()) {
            LocalThreadPools.getInstance(RennoNorApplication.applicationContext).execute(object : Runnable {
                override fun run() {
                    when (position) {
                        // Only MAINBANNERAD leads to a load. Any other position ends the task
                        // silently, with no NONE update.
                        AdsCacheData.Position.MAINBANNERAD -> loadNativeBannerAd(
                            AdsCacheData.Position.MAINBANNERAD,
                            adSource
                        )
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * 加载Banner广告内部实现
     */
    private fun loadBannerAd(context: Context, requestAdIndexIn: Int,
                           position: AdsCacheData.Position, adSource: AdsCacheData.AdSource) {
        // AdMob and FB each have their own banner list. Any other source does nothing, not even a
        // NONE update.
        when (adSource) {
            AdsCacheData.AdSource.AdMob -> {
                // The gate reads AdsCacheData.requestAdIndexBanner directly, and the id always
                // comes from entry 0, so the index decides only whether a load happens. Example:
                // with two AdMob banner ids, an index of 0 or 1 loads the first id; an index of 2
                // posts NONE.
                if (adsList.adBannerAdsListAdMob.isNotEmpty() &&
                    AdsCacheData.requestAdIndexBanner < adsList.adBannerAdsListAdMob.size) {
                    val adsId = adsList.adBannerAdsListAdMob[0].adsId
                    bannerAdLoadManager.loadAd(adsId, position, AdsCacheData.AdType.BANNERAD, adSource, 0, 0)
                } else {
                    // NONE is posted both for an empty list and for an index at or past its size,
                    // so AdsStatus observers learn that no banner will come from this source.
                    AdsStatus.updateState(AdLoadListenerInterface.State.NONE, position,
                        AdsCacheData.AdType.BANNERAD, adSource)
                }
            }
            AdsCacheData.AdSource.FB -> {
                // Same gate and entry-0 rule as the AdMob branch, applied to the FB banner list.
                if (adsList.adBannerAdsListFB.isNotEmpty() &&
                    AdsCacheData.requestAdIndexBanner < adsList.adBannerAdsListFB.size) {
                    val adsId = adsList.adBannerAdsListFB[0].adsId
                    bannerAdLoadManager.loadAd(adsId, position, AdsCacheData.AdType.BANNERAD, adSource, 0, 0)
                } else {
                    AdsStatus.updateState(AdLoadListenerInterface.State.NONE, position,
                        AdsCacheData.AdType.BANNERAD, adSource)
                }
            }
            else -> {}
        }
    }

    /**
     * 加载原生Banner广告内部实现
     */
    private fun loadNativeBannerAd(position: AdsCacheData.Position, adSource: AdsCacheData.AdSource) {
        // Runs inside the pool task started by the public loadNativeBannerAd. Sources other than
        // AdMob and FB do nothing.
        when (adSource) {
            AdsCacheData.AdSource.AdMob -> {
                // The gate compares requestAdIndexNativeBanner with the list size. When it passes,
                // entry 0 supplies both the id and its adButtonStatus, and the argument before
                // adButtonStatus is 0.
                if (adsList.adBannerAdsListNaAdMob.isNotEmpty() &&
                    AdsCacheData.requestAdIndexNativeBanner < adsList.adBannerAdsListNaAdMob.size) {
                    // Any exception from reading the entry or from the loader call is swallowed.
                    // That leaves no state posted and does not end the pool task with an error.
                    try {
                        val adsId = adsList.adBannerAdsListNaAdMob[0].adsId
                        val adButtonStatus = adsList.adBannerAdsListNaAdMob[0].adButtonStatus
                        bannerAdLoadManager.loadAd(adsId, position, AdsCacheData.AdType.NATIVEBANNERAD,
                            adSource, 0, adButtonStatus)
                    } catch (e: Exception) {
                        // 忽略异常
                    }
                } else {
                    AdsStatus.updateState(AdLoadListenerInterface.State.NONE, position,
                        AdsCacheData.AdType.NATIVEBANNERAD, adSource)
                }
            }
            AdsCacheData.AdSource.FB -> {
                // Mirror of the AdMob branch for the FB native-banner list, with the same gate,
                // the same entry-0 choice and the same swallowed exceptions.
                if (adsList.adBannerAdsListNaFB.isNotEmpty() &&
                    AdsCacheData.requestAdIndexNativeBanner < adsList.adBannerAdsListNaFB.size) {
                    try {
                        val adsId = adsList.adBannerAdsListNaFB[0].adsId
                        val adButtonStatus = adsList.adBannerAdsListNaFB[0].adButtonStatus
                        bannerAdLoadManager.loadAd(adsId, position, AdsCacheData.AdType.NATIVEBANNERAD,
                            adSource, 0, adButtonStatus)
                    } catch (e: Exception) {
                        // 忽略异常
                    }
                } else {
                    AdsStatus.updateState(AdLoadListenerInterface.State.NONE, position,
                        AdsCacheData.AdType.NATIVEBANNERAD, adSource)
                }
            }
            else -> {}
        }
    }

    /**
     * 加载插页广告
     */
    fun loadInterstitialAd(context: Context, position: AdsCacheData.Position, adSource: AdsCacheData.AdSource) {
        // Each interstitial position reads its own index field at call time, on the caller's
        // thread. Positions other than splash, connect, disconnect and back are ignored with no
        // state update.
        if (checkAdShowConfig()) {
            when (position) {
                AdsCacheData.Position.SPLASHAD -> loadInterstitialAd(
                    context,
                    AdsCacheData.requestAdIndexInSplash,
                    position,
                    adSource
                )
                // Passes the connect interstitial index that resetRequestIndex zeroes, so after a
                // reset this slot asks for its first configured id.
                AdsCacheData.Position.CONNECTAD -> loadInterstitialAd(
                    context,
                    AdsCacheData.requestAdIndexInConnect,
                    position,
                    adSource
                )
                AdsCacheData.Position.DISCONNECTAD -> loadInterstitialAd(
                    context,
                    AdsCacheData.requestAdIndexInDisConnect,
                    position,
                    adSource
                )
                AdsCacheData.Position.BACKAD ->{
                    loadInterstitialAd(
                        context,
                        AdsCacheData.requestAdIndexInBack,
                        position,
                        adSource
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * 加载插页广告内部实现
     */
    @Synchronized
    private fun loadInterstitialAd(
        context: Context,
        requestAdIndexIn: Int,
        position: AdsCacheData.Position,
        adSource: AdsCacheData.AdSource
    ) {
        // An exception anywhere in selection or loading, including one from the loader manager, is
        // caught and dropped. In that case the caller gets neither an error nor a NONE update.
        try {
            when (position) {
                // AdMob uses the AdMob connect list, and every other source falls into the FB
                // list. The lateinit local is assigned on both branches before it is read.
                AdsCacheData.Position.CONNECTAD -> {
                    lateinit var adsListCon: ArrayList<AdsInfo>
                    if (adSource == AdsCacheData.AdSource.AdMob) {
                        // An empty list posts NONE but does not return. Execution goes on, and the
                        // size check below skips the load because no index is below a size of
                        // zero.
                        if (adsList.adConnectAdsListInAdMob.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListCon = adsList.adConnectAdsListInAdMob
                    } else {
                        if (adsList.adConnectAdsListInFB.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListCon = adsList.adConnectAdsListInFB
                    }

                    // The index picks the entry, so successive values walk the list. Example: with
                    // three ids and requestAdIndexIn 1, the second id is loaded. With 3, nothing
                    // is loaded and, because the list is not empty, no NONE is posted either.
                    if (requestAdIndexIn < adsListCon.size) {
                        val adsInfoIn = adsListCon[requestAdIndexIn]
                        // The id is trimmed so surrounding whitespace from the configuration does
                        // not reach the loader. Native loads pass adsId without trimming.
                        interstitialAdLoadManager.loadAd(
                            adsInfoIn.adsId.trim(),
                            position,
                            AdsCacheData.AdType.INTERSTITIALAD,
                            adSource
                        )
                    }
                }
                // Same selection, empty handling and range rule as connect, using the disconnect
                // lists.
                AdsCacheData.Position.DISCONNECTAD -> {
                    lateinit var adsListDiscon: ArrayList<AdsInfo>
                    if (adSource == AdsCacheData.AdSource.AdMob) {
                        if (adsList.adDisConnectAdsListInAdMob.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListDiscon = adsList.adDisConnectAdsListInAdMob
                    } else {
                        if (adsList.adDisConnectAdsListInFB.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListDiscon = adsList.adDisConnectAdsListInFB
                    }

                    // An index at or past the end of a non-empty list produces no load and no
                    // state update.
                    if (requestAdIndexIn < adsListDiscon.size) {
                        val adsInfoIn = adsListDiscon[requestAdIndexIn]
                        interstitialAdLoadManager.loadAd(
                            adsInfoIn.adsId.trim(),
                            position,
                            AdsCacheData.AdType.INTERSTITIALAD,
                            adSource
                        )
                    }
                }
                // Splash uses the splash interstitial lists with the same empty and range rules.
                AdsCacheData.Position.SPLASHAD -> {
                    lateinit var adsListSpl: ArrayList<AdsInfo>
                    if (adSource == AdsCacheData.AdSource.AdMob) {
                        if (adsList.adSplashAdsListInAdMob.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListSpl = adsList.adSplashAdsListInAdMob
                    } else {
                        if (adsList.adSplashAdsListInFB.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListSpl = adsList.adSplashAdsListInFB
                    }

                    // Example: after resetRequestIndex sets requestAdIndexInSplash to 0, a
                    // one-entry list loads that entry; an index of 1 loads nothing.
                    if (requestAdIndexIn < adsListSpl.size) {
                        val adsInfoIn = adsListSpl[requestAdIndexIn]
                        interstitialAdLoadManager.loadAd(
                            adsInfoIn.adsId.trim(),
                            position,
                            AdsCacheData.AdType.INTERSTITIALAD,
                            adSource
                        )
                    }
                }
                // Back uses the back interstitial lists with the same empty and range rules.
                AdsCacheData.Position.BACKAD -> {
                    lateinit var adsListBack: ArrayList<AdsInfo>
                    if (adSource == AdsCacheData.AdSource.AdMob) {
                        if (adsList.adBackAdsListInAdMob.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListBack = adsList.adBackAdsListInAdMob
                    } else {
                        if (adsList.adBackAdsListInFB.isEmpty()) {
                            AdsStatus.updateState(
                                AdLoadListenerInterface.State.NONE,
                                position,
                                AdsCacheData.AdType.INTERSTITIALAD,
                                adSource
                            )
                        }
                        adsListBack = adsList.adBackAdsListInFB
                    }

                    if (requestAdIndexIn < adsListBack.size) {
                        val adsInfoIn = adsListBack[requestAdIndexIn]
                        interstitialAdLoadManager.loadAd(
                            adsInfoIn.adsId.trim(),
                            position,
                            AdsCacheData.AdType.INTERSTITIALAD,
                            adSource
                        )
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    /**
     * 加载原生广告
     */
    fun loadNativeAd(position: AdsCacheData.Position, adSource: AdsCacheData.AdSource) {
        // Four positions hand the work to LocalThreadPools, and their Runnables read the index
        // field when the task runs, not when it is queued. A reset between the two is therefore
        // seen by the load. Connect report and local load at once on the calling thread.
        if (checkAdShowConfig()) {
            when (position) {
                AdsCacheData.Position.SPLASHAD -> {
                    LocalThreadPools.getInstance(RennoNorApplication.applicationContext).execute(object : Runnable {
                        override fun run() {
                            loadNativeAd(
                                AdsCacheData.requestAdIndexNaSplash,
                                AdsCacheData.Position.SPLASHAD,
                                adSource
                            )
                        }
                    })
                }
                AdsCacheData.Position.CONNECTAD -> {
                    LocalThreadPools.getInstance(RennoNorApplication.applicationContext).execute(object : Runnable {
                        override fun run() {
                            loadNativeAd(
                                AdsCacheData.requestAdIndexNaConnect,
                                AdsCacheData.Position.CONNECTAD,
                                adSource
                            )
                        }
                    })
                }
                AdsCacheData.Position.DISCONNECTAD -> {
                    LocalThreadPools.getInstance(RennoNorApplication.applicationContext).execute(object : Runnable {
                        override fun run() {
                            loadNativeAd(
                                AdsCacheData.requestAdIndexNaDisConnect,
                                AdsCacheData.Position.DISCONNECTAD,
                                adSource
                            )
                        }
                    })
                }
                AdsCacheData.Position.BACKAD -> {
                    LocalThreadPools.getInstance(RennoNorApplication.applicationContext).execute(object : Runnable {
                        override fun run() {
                            loadNativeAd(
                                AdsCacheData.requestAdIndexNaBack,
                                AdsCacheData.Position.BACKAD,
                                adSource
                            )
                        }
                    })
                }
                // Runs synchronously, so the caller waits while another thread holds the
                // repository lock in a native, interstitial or banner load.
                AdsCacheData.Position.CONNECTREPORTAD -> loadNativeAd(
                    AdsCacheData.requestAdIndexNaConnectReport,
                    AdsCacheData.Position.CONNECTREPORTAD,
                    adSource
                )
                AdsCacheData.Position.LOCALAD -> loadNativeAd(
                    AdsCacheData.requestAdIndexNaLocal,
                    AdsCacheData.Position.LOCALAD,
                    adSource
                )
                else -> {}
            }
        }
    }

    /**
     * 加载原生广告内部实现
     */
    @Synchronized
    private fun loadNativeAd(
        requestAdIndexs: Int,
        position: AdsCacheData.Position,
        adSource: AdsCacheData.AdSource
    ) {
        // @Synchronized, so pool tasks from loadNativeAd and callers of the other synchronized
        // loaders take turns on the shared lists and indexes. There is no try/catch here, so an
        // exception from the loader reaches the pool task or the caller.
        when (position) {
            AdsCacheData.Position.CONNECTAD -> {
                lateinit var adsListCon: ArrayList<AdsInfo>
                // Non-AdMob sources use the FB list. An empty list posts NONE with AdType
                // NATIVEAD, and the size check below then skips the load.
                if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adConnectAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListCon = adsList.adConnectAdsListNaAdMob
                } else {
                    if (adsList.adConnectAdsListNaFB.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListCon = adsList.adConnectAdsListNaFB
                }

                // closeButtonStatus and adButtonStatus come from the same AdsInfo entry as the id,
                // so the loader gets that entry's own settings. Example: index 0 on a two-entry
                // list loads entry 0 with its two statuses; index 2 loads nothing and posts
                // nothing.
                if (requestAdIndexs < adsListCon.size) {
                    val adsId = adsListCon[requestAdIndexs].adsId
                    val closeButtonStatus = adsListCon[requestAdIndexs].closeButtonStatus
                    val adButtonStatus = adsListCon[requestAdIndexs].adButtonStatus

                    nativeAdLoadManager.loadAd(
                        adsId,
                        position,
                        AdsCacheData.AdType.NATIVEAD,
                        adSource,
                        closeButtonStatus,
                        adButtonStatus
                    )
                }
            }
            // Disconnect follows the connect rules with its own AdMob and FB native lists, and is
            // reached from a pool task.
            AdsCacheData.Position.DISCONNECTAD -> {
                lateinit var adsListDiscon: ArrayList<AdsInfo>
                if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adDisConnectAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListDiscon = adsList.adDisConnectAdsListNaAdMob
                } else {
                    if (adsList.adDisConnectAdsListNaFB.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListDiscon = adsList.adDisConnectAdsListNaFB
                }

                if (requestAdIndexs < adsListDiscon.size) {
                    val adsId = adsListDiscon[requestAdIndexs].adsId
                    val closeButtonStatus = adsListDiscon[requestAdIndexs].closeButtonStatus
                    val adButtonStatus = adsListDiscon[requestAdIndexs].adButtonStatus

                    nativeAdLoadManager.loadAd(
                        adsId,
                        position,
                        AdsCacheData.AdType.NATIVEAD,
                        adSource,
                        closeButtonStatus,
                        adButtonStatus
                    )
                }
            }
            // Splash follows the same rules with the splash native lists, also reached from a pool
            // task.
            AdsCacheData.Position.SPLASHAD -> {
                lateinit var adsListSpl: ArrayList<AdsInfo>
                if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adSplashAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListSpl = adsList.adSplashAdsListNaAdMob
                } else {
                    if (adsList.adSplashAdsListNaFB.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListSpl = adsList.adSplashAdsListNaFB
                }

                if (requestAdIndexs < adsListSpl.size) {
                    val adsId = adsListSpl[requestAdIndexs].adsId
                    val closeButtonStatus = adsListSpl[requestAdIndexs].closeButtonStatus
                    val adButtonStatus = adsListSpl[requestAdIndexs].adButtonStatus

                    nativeAdLoadManager.loadAd(
                        adsId,
                        position,
                        AdsCacheData.AdType.NATIVEAD,
                        adSource,
                        closeButtonStatus,
                        adButtonStatus
                    )
                }
            }
            // Connect report reaches here on the caller's thread rather than the pool, with the
            // same empty and range rules.
            AdsCacheData.Position.CONNECTREPORTAD -> {
                lateinit var adsListCon: ArrayList<AdsInfo>
                if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adConnectReportAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListCon = adsList.adConnectReportAdsListNaAdMob
                } else {
                    if (adsList.adConnectReportAdsListNaFB.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListCon = adsList.adConnectReportAdsListNaFB
                }

                if (requestAdIndexs < adsListCon.size) {
                    val adsId = adsListCon[requestAdIndexs].adsId
                    val closeButtonStatus = adsListCon[requestAdIndexs].closeButtonStatus
                    val adButtonStatus = adsListCon[requestAdIndexs].adButtonStatus

                    nativeAdLoadManager.loadAd(
                        adsId,
                        position,
                        AdsCacheData.AdType.NATIVEAD,
                        adSource,
                        closeButtonStatus,
                        adButtonStatus
                    )
                }
            }
            // Local also runs on the caller's thread, with the same rules applied to the local
            // native lists.
            AdsCacheData.Position.LOCALAD -> {
                lateinit var adsListCon: ArrayList<AdsInfo>
                if (adSource == AdsCacheData.AdSource.AdMob) {
                    if (adsList.adLocalAdsListNaAdMob.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListCon = adsList.adLocalAdsListNaAdMob
                } else {
                    if (adsList.adLocalAdsListNaFB.isEmpty()) {
                        AdsStatus.updateState(
                            AdLoadListenerInterface.State.NONE,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource
                        )
                    }
                    adsListCon = adsList.adLocalAdsListNaFB
                }

                    if (requestAdIndexs < adsListCon.size) {
                        val adsId = adsListCon[requestAdIndexs].adsId
                        val closeButtonStatus = adsListCon[requestAdIndexs].closeButtonStatus
                        val adButtonStatus = adsListCon[requestAdIndexs].adButtonStatus

                        nativeAdLoadManager.loadAd(
                            adsId,
                            position,
                            AdsCacheData.AdType.NATIVEAD,
                            adSource,
                            closeButtonStatus,
                            adButtonStatus
                        )
                    }
            }
            // Back arrives from a pool task and applies the same rules to the back native lists.
            AdsCacheData.Position.BACKAD -> {
            lateinit var adsListCon: ArrayList<AdsInfo>
            if (adSource == AdsCacheData.AdSource.AdMob) {
                if (adsList.adBackAdsListNaAdMob.isEmpty()) {
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.NONE,
                        position,
                        AdsCacheData.AdType.NATIVEAD,
                        adSource
                    )
                }
                adsListCon = adsList.adBackAdsListNaAdMob
            } else {
                if (adsList.adBackAdsListNaFB.isEmpty()) {
                    AdsStatus.updateState(
                        AdLoadListenerInterface.State.NONE,
                        position,
                        AdsCacheData.AdType.NATIVEAD,
                        adSource
                    )
                }
                adsListCon = adsList.adBackAdsListNaFB
            }

            if (requestAdIndexs < adsListCon.size) {
                val adsId = adsListCon[requestAdIndexs].adsId
                val closeButtonStatus = adsListCon[requestAdIndexs].closeButtonStatus
                val adButtonStatus = adsListCon[requestAdIndexs].adButtonStatus

                nativeAdLoadManager.loadAd(
                    adsId,
                    position,
                    AdsCacheData.AdType.NATIVEAD,
                    adSource,
                    closeButtonStatus,
                    adButtonStatus
                )
            }
        }
            else -> {}
        }
    }

    /**
     * 更新广告状态(用于统计)
     */
    private fun upDateAdStatus(type: Int) {
        val mmKV = MMKV.mmkvWithID("ad_config_connect")
        val adsId = mmKV.decodeString("ad_id", "NULL")
        val adButtonStyle = mmKV.decodeInt("ad_button_style", -1)
        val adCloseStyle = mmKV.decodeInt("ad_close_style", -1)

        LocalThreadPools.getInstance(context).execute(object : Runnable {
            override fun run() {
                val uuid = GetSomeUniqueKeys.getUniqueId(context)
                val requestUrl = AppAPI.API.toString() + "app/v2/adLog/add?" +
                        "appId=YOUR_APP_ID" +
                        "&deviceId=" + uuid +
                        "&adsId=" + adsId +
                        "&versionName=" + context.getString(R.string.app_name_for_data) + "/6.2.0" +
                        "&adButtonStatus=" + adButtonStyle +
                        "&closeButtonStatus=" + adCloseStyle +
                        "&eventType=" + type

                LogUtils.d("upDateAdStatus_connect", requestUrl)

                val stringRequest: XStringRequest = object : XStringRequest(Request.Method.GET,
                    requestUrl,
                    Response.Listener { response ->
                        LogUtils.d("upDateAdStatus_connect", "$response------$type")
                    },
                    Response.ErrorListener { e -> LogUtils.d("upDateAdStatus_connect", "----$e") }) {
                    override fun getHeaders(): MutableMap<String, String?> {
                        return GetSomeUniqueKeys.getHead()
                    }
                }

                SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(stringRequest)
            }
        })
    }

     private fun checkAdShowConfig(): Boolean {
         return true
     }
}
