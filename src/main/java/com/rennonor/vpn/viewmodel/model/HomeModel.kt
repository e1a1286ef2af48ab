/*
 * Backs the home screen: it turns VPN state callbacks into LiveData, picks and shows cached ads,
 * and measures latency to the server list. VpnStatus callbacks (after initCoreOP) and
 * VpnStateService callbacks (after setSWServiceInstance) are posted through the held Activity, so
 * observers get them on the UI thread. The ad methods take the first id of a placement's list in
 * AdsList and look it up in AdsMemoryCache. The result is then returned as a banner, shown in an
 * ad activity, or followed by a reload through AdLoadManager. syncPeerInfo starts testSpeed, which
 * sends ping probes to a fixed 40-thread pool, waits for them, then stores the list and a sorted
 * copy in AdsCacheData. onCleared shuts the pool down.
 */
package com.rennonor.vpn.viewmodel.model

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.facebook.ads.AdView
import com.facebook.ads.NativeBannerAd
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.api.onDecodeFileFinish
import com.rennonor.vpn.api.onUpDateConnectStatus
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsCacheData.AdSource
import com.rennonor.vpn.data.cache.AdsCacheData.AdType
import com.rennonor.vpn.data.cache.AdsCacheData.Position
import com.rennonor.vpn.data.cache.AdsCacheData.subUSER
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.cache.AdsMemoryCache.Value
import com.rennonor.vpn.data.dao.AdsInfo
import com.rennonor.vpn.data.dao.ServerInfo
import com.rennonor.vpn.data.dao.ServerInfo.ChildrenNodeBean
import com.rennonor.vpn.manager.ads.AdLoadManager
import com.rennonor.vpn.manager.ads.InterstitialAdLoadManager
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.repository.ConnectRepository
import com.rennonor.vpn.service.ConnectInfoService
import com.rennonor.vpn.ui.activity.ConnectReportsActivity
import com.rennonor.vpn.ui.activity.ErrorActivity
import com.rennonor.vpn.ui.activity.FBAdActivity
import com.rennonor.vpn.ui.view.customview.GlideRoundTransform
import com.rennonor.vpn.utils.GlideApp
import com.rennonor.vpn.utils.LocalThreadPools
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.data.GlobalContent
import com.zentetro.pro.ui.activity.AdmobAdActivity
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus

import java.io.IOException
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.logic.VpnStateService.State
import org.strongswan.android.logic.VpnStateService.VpnStateListener

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer

/**
 * Implements three listener interfaces, so updateState, updateByteCount and stateChanged are
 * called on this object by the VPN libraries, possibly off the UI thread. Every LiveData write is
 * therefore posted through the Activity passed in.
 */
class HomeModel(context: Activity, private val connectRepository: ConnectRepository, private val adsRepository: AdsRepository) : ViewModel(), VpnStatus.StateListener, VpnStatus.ByteCountListener, VpnStateListener {

    /**
     * Process-wide id lists, one per placement and format. Every show and destroy method below
     * reads only element 0 of a list and uses it as the key into AdsMemoryCache.
     */
    private val adsList = AdsList.getInstance()
    /**
     * Shared loader used by loadAd and loadBannerAd to refill a placement. It is handed this
     * model's Activity as context.
     */
    private val adLoadManager = AdLoadManager.getInstance()


    companion object {
        // Shared by all instances. Its value at construction seeds connectTime; setConnectTime
        // later writes connectTime directly and never touches this field.
        var connectTimes = "00:00:00"
    }

    /**
     * Starts as DISCONNECTED and is refreshed from RennoNorApplication.connection_status only when
     * onConnectStatue is called.
     */
    val connectStatus = MutableLiveData(GlobalContent.ConnectStatus.DISCONNECTED)
    val autoConnects = MutableLiveData(false)
    val loadingViewShow = MutableLiveData(false)
    val enableButton = MutableLiveData(true)
    val showCancelButton = MutableLiveData(false)
    val connectTime = MutableLiveData(connectTimes)
    /**
     * Receives the raw state strings from updateState, but only those that pass its agreement
     * check. Starts at "NOPROCESS".
     */
    var opVPNStatus = MutableLiveData("NOPROCESS")
    /**
     * Receives VpnStateService.state from stateChanged, and only once mService has been set.
     */
    var swVPNStatus = MutableLiveData(State.DISABLED)
    var mService: VpnStateService? = null
    /**
     * Used as the UI-thread poster for every LiveData write. It is also the Context for
     * broadcasts, assets, notifications, dialogs and started activities.
     */
    var context: Activity = context
    /**
     * hasRunning and conThread are assigned inside setThread, so they must stay declared above
     * threadPool. Kotlin runs property initializers top to bottom, and an initializer placed after
     * threadPool would overwrite what setThread wrote.
     */
    private var hasRunning = false
    private var conThread = 0
    /**
     * Created once per instance by setThread and shut down in onCleared. Every speedTest probe
     * runs here.
     */
    private var threadPool: ExecutorService = setThread()
    /**
     * Each future submitted by speedTest is appended and none is removed, so testSpeed's wait
     * loops check every probe this instance has ever submitted.
     */
    private val futureList: MutableList<Future<*>> = ArrayList()
    /**
     * Last state string accepted by updateState, kept for code that reads it without observing
     * opVPNStatus.
     */
    var mState: String? = null


    fun setConnectData() {
    }
    /**
     * Returns the LiveData at once, while the fresh status is written by the posted runnable.
     * runOnUiThread runs that runnable immediately on the UI thread and later on other threads, so
     * an off-thread caller that reads value right after the return may still see the old status.
     */
    fun onConnectStatue(): MutableLiveData<GlobalContent.ConnectStatus> {
        context.runOnUiThread(Runnable {
            connectStatus.value = RennoNorApplication.connection_status
        })
        return connectStatus
    }

    /**
     * Like the setters below, this posts its write to the UI thread, so it can be called from
     * network or VPN callbacks.
     */
    fun setLoadingViewStatue(show: Boolean) {
        context.runOnUiThread(Runnable {
            loadingViewShow.value = show
        })
    }

    /**
     * Copies AdsCacheData.StringCountDown as it is when the runnable runs, not as it was when this
     * method was called.
     */
    fun setConnectTime() {
        context.runOnUiThread(Runnable {
            connectTime.value = AdsCacheData.StringCountDown

        })
    }
    fun setButtonStatue(enable: Boolean) {
        context.runOnUiThread(Runnable {
            enableButton.value = enable
        })
    }

    fun showCancelButton(show: Boolean) {
        context.runOnUiThread(Runnable {
            showCancelButton.value = show
        })
    }

    /**
     * Writes the process-wide flag on the UI thread, so a read on another thread straight after
     * this call may still see the previous value.
     */
    fun vpnProcessIsStart(start: Boolean) {
        context.runOnUiThread(Runnable {
            RennoNorApplication.vpnProcessIsStart = start
            Log.d("PROCESS_", "----$start")
        })

    }


    /**
     * Returns the same LiveData instance on every call, so observers attach once and then receive
     * every update that updateState accepts.
     */
    fun onOPStatueChange(): MutableLiveData<String> {
        return opVPNStatus
    }


    fun onSWStatueChange(): MutableLiveData<State> {
        return swVPNStatus
    }

    /**
     * Builds the toast on the given activity's UI thread, so any thread may call it. duration and
     * message are passed to AnyLayer unchanged.
     */
    fun showToast(activity: Activity, duration: Long, message: Int) {
        activity.runOnUiThread(Runnable {
            AnyLayer.toast(activity).duration(duration).marginBottom(300).message(message).show()
        })
    }

    //获取配置文件
    fun getDecodeFileFromServer(type: Int, fileStatus: onDecodeFileFinish) {
        // The result arrives only through fileStatus. type is forwarded as it is to
        // ConnectRepository.getConnectFile.
        connectRepository.getConnectFile(context, type, fileStatus)
    }

    /**
     * Must be paired with destroyOP, which is the only place these two registrations are removed.
     * Until then, this model keeps receiving VpnStatus callbacks.
     */
    fun initCoreOP() {
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    fun destroyOP() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }


    /**
     * The state is published only when agreement is 1 or 3, or when it is 0 and autoStatusIsOp is
     * set. Any other case drops the callback, and opVPNStatus and mState keep their last values.
     * The check runs inside the runnable, so it reads agreement as it is when the UI thread gets
     * there.
     */
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        context.runOnUiThread(Runnable {
            if (RennoNorApplication.agreement==1||RennoNorApplication.agreement==3||(RennoNorApplication.agreement==0&&RennoNorApplication.autoStatusIsOp)){
                opVPNStatus.value = state
                mState = state
                LogUtils.d("OP_STATUS", "-----$state")
            }
        })
    }

    /**
     * Same as the overload below, with an empty failure reason.
     */
    fun upDateConnectStatus(type: Int, status: onUpDateConnectStatus) {
        connectRepository.upDateConnectStatus(context, type, "", status)
    }

    fun upDateConnectStatus(
        type: Int, failureReason: String, status: onUpDateConnectStatus) {
        connectRepository.upDateConnectStatus(context, type, failureReason, status)
    }


    //更新通知栏状态
    fun updateNotification(city: String, description: String) {
        // notify is called with the fixed NOTIFICATION_ID, so each call replaces the shown
        // notification instead of adding a new one.
        val activityNotification =
            Utils.getMyActivityNotification(context, city, description)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(RennoNorApplication.NOTIFICATION_ID, activityNotification)
    }


    @Synchronized
    fun startConnectTimer() {
        val intent = Intent(ConnectInfoService.UPDATE_CONNECT_INFO_BROADCAST)
        intent.putExtra(ConnectInfoService.UPDATE_CONNECT_TYPE, 0)
        context.sendBroadcast(intent)
    }

    @Synchronized
    fun stopConnectTimer() {
        // The stop flag is set before the broadcast is sent, so it is already true when any
        // receiver reacts to CONNECT_STOP.
        AdsCacheData.timerTaskStop = true
        val intent = Intent(ConnectInfoService.CONNECT_STOP)
        context.sendBroadcast(intent)
    }

    //加载icon
    fun loadIcon(view: ImageView, url: String) {
        // The tag holds the last url requested for this view, and a repeat call with the same url
        // returns early without reloading. The tag must be null or a String, or the cast throws.
        if (view.tag != null) {
            val tag = view.tag as String
            if (tag == url) {
                return
            }
        }
        // The tag is set before any load, so it records the request even when no image ends up
        // shown, for example when a flag asset is missing.
        view.tag = url
        // Any url containing "http" is fetched by Glide, with the app logo shown on error. Any
        // other value is treated as a country code. Both paths apply the same rounded transform.
        if (url.contains("http")) {
            GlideApp.with(RennoNorApplication.applicationContext).load(url)
                .error(R.drawable.ic_logo_app).transform(
                    GlideRoundTransform(
                        context, 8, 0, 1, context.resources.getColor(R.color.gnt_gray), 15
                    ))
                .into(view)
        } else {
            val country = url.toLowerCase()
            val countryBitmap = getAssetsImage(country)
            // When the asset is missing, nothing is loaded, so the view keeps whatever it showed
            // before.
            if (countryBitmap != null) {
                GlideApp.with(RennoNorApplication.applicationContext).load(countryBitmap)
                    .error(R.drawable.ic_logo_app).transform(
                        GlideRoundTransform(
                            context, 8, 0, 1, context.resources.getColor(R.color.gnt_gray), 15
                        ))
                    .into(view)
            }
        }
    }

    //读取图片
    private fun getAssetsImage(country: String): Bitmap? {
        // Returns null when the asset cannot be opened; the stack trace is printed and no
        // exception reaches the caller.
        var bitmap: Bitmap? = null
        try {
            val assets =
                context.assets.open("flags/$country@3x.png")
            bitmap = BitmapFactory.decodeStream(assets)
            assets.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    //用于动画
    fun animUp(target: Any): ObjectAnimator {
        // Moves the target up 20 pixels and back down over 2000 ms. The property is set by name,
        // so the target needs a translationY setter, as a View has.
        val objectAnimator = ObjectAnimator.ofFloat(
            target, "translationY",
            0f, -20f, 0f
        )
        objectAnimator.duration = 2000
        // INFINITE with RESTART replays 0 → -20 → 0 without end, so the caller must keep the
        // returned animator and cancel it.
        objectAnimator.repeatCount = ObjectAnimator.INFINITE
        objectAnimator.repeatMode = ObjectAnimator.RESTART
        objectAnimator.start()
        return objectAnimator
    }

    //用于动画
    fun animDown(target: Any): ObjectAnimator {
        // Mirror of animUp: 20 pixels down and back, with the same timing and the same endless
        // repeat.
        val objectAnimator = ObjectAnimator.ofFloat(
            target, "translationY",
            0f, 20f, 0f
        )
        objectAnimator.duration = 2000
        objectAnimator.repeatCount = ObjectAnimator.INFINITE
        objectAnimator.repeatMode = ObjectAnimator.RESTART
        objectAnimator.start()
        return objectAnimator
    }

    @Synchronized
    fun resetAdIndex() {
        // Only resets the repository's request index; no load is started.
        adsRepository.resetRequestIndex()
    }

    @Synchronized
    fun loadAd(position: Position) {
        // Subscribed users (subUSER) never trigger a load. For everyone else, the request index is
        // reset before each interstitial load.
        if(!subUSER){
            adsRepository.resetRequestIndex()
            adLoadManager.loadAd(position, AdType.INTERSTITIALAD, context)
        }
    }

    @Synchronized
    fun loadBannerAd(adType: AdType) {
        if(!subUSER){
            // Each banner type resets its own index, and both load into the MAINBANNERAD position.
            // Any other AdType is ignored.
            if (adType == AdType.BANNERAD) {

                adsRepository.resetRequestIndexBanner()
                adLoadManager.loadAd(Position.MAINBANNERAD, AdType.BANNERAD, context)
            } else if (adType == AdType.NATIVEBANNERAD) {
                adsRepository.resetRequestIndexBannerNa()
                adLoadManager.loadAd(Position.MAINBANNERAD, AdType.NATIVEBANNERAD, context)
            }
        }
    }

    //获取FB的Banner广告
    fun showAdForBannerFB(): AdView? {
        // Returns null unless every check passes. The checks are: the "ad_can_show" setting in the
        // "vpn_settings" MMKV store (true when unset), a non-empty id list, a cached banner for
        // the first id, and a user who is not subscribed.
        var mBannerAdView: AdView? = null
        if(MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)){
            if (adsList.adBannerAdsListFB.isNotEmpty()) {
                val offid =
                    adsList.adBannerAdsListFB[0].adsId
                LogUtils.d(
                    "ADS_MEM_TEST",
                    "准备展示--Banner--fb"
                )
                val value = AdsMemoryCache.get(offid)
                if (value?.myBannerAd != null && !subUSER) {
                    mBannerAdView = value.myBannerAd.fbBannerAd
                }
            }
        }
        return mBannerAdView
    }

    //获取FB的NativeBanner广告
    fun showAdForNativeBannerFB(): NativeBannerAd? {
        // Same checks as showAdForBannerFB, reading the native banner list and its native banner
        // object instead.
        var nativeBannerAd: NativeBannerAd? = null
        if(MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)){
            if (adsList.adBannerAdsListNaFB.isNotEmpty()) {
                val offid =
                    adsList.adBannerAdsListNaFB[0].adsId
                LogUtils.d(
                    "ADS_MEM_TEST",
                    "准备展示--nativebanner-fb"
                )
                val value = AdsMemoryCache.get(offid)
                if (value?.myBannerAd != null && !subUSER) {
                    nativeBannerAd = value.myBannerAd.fbNativeBannerAd
                }
            }
        }
        return nativeBannerAd
    }

    //获取AdMob的Banner广告
    fun showAdForBannerAdMob(): com.google.android.gms.ads.AdView? {
        var mBannerAdViewAdMob: com.google.android.gms.ads.AdView? = null
        if(MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)){
            if (adsList.adBannerAdsListAdMob.isNotEmpty()) {
                val offid =
                    adsList.adBannerAdsListAdMob[0].adsId
                LogUtils.d(
                    "ADS_MEM_TEST",
                    "准备展示--banner-admob"
                )
                val value = AdsMemoryCache.get(offid)
                if (value?.myBannerAd != null && !subUSER) {
                    // An AdMob banner must also report isFinish() before it is handed out; a
                    // banner that has not finished yields null.
                    if(value.myBannerAd?.isFinish()!!){
                        mBannerAdViewAdMob = value.myBannerAd.adMobBannerAd
                    }
                }
            }
        }
        return mBannerAdViewAdMob
    }

    //获取AdMob的NativeBanner广告
    fun showAdForNativeBannerAdMob(): UnifiedNativeAd? {
        var unifiedNativeAd: UnifiedNativeAd? = null
        if(MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)){
            if (adsList.adBannerAdsListNaAdMob.isNotEmpty()) {
                val offid =
                    adsList.adBannerAdsListNaAdMob[0].adsId
                LogUtils.d(
                    "ADS_MEM_TEST",
                    "准备展示--nativebanner-fb"
                )
                // Same checks as the other banner getters, against the first id of the AdMob
                // native banner list.
                val value = AdsMemoryCache.get(offid)
                if (value?.myBannerAd != null && !subUSER) {
                    unifiedNativeAd = value.myBannerAd.adMobNativeBannerAd
                }
            }
        }
        return unifiedNativeAd
    }

    /**
     * The report screen opens only when all of these hold: showCRA is true, this is not the first
     * run, night mode is not being switched, and the fragment has a context. Its result returns to
     * the fragment's onActivityResult with request code 275. The ad choice below runs either way.
     */
    fun showAd(fragment: Fragment, position: Position, showCRA: Boolean) {
        if (showCRA) {
            if (!RennoNorApplication.firstRun && !RennoNorApplication.switchNightMode) {//此处判断是否第一次运行
                if (fragment.context != null) {
                    val intentToRecord = Intent(fragment.context, ConnectReportsActivity::class.java)
                    fragment.startActivityForResult(intentToRecord, 275)
                }
            }
        }
        if (MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)){
            // Only these three placements have interstitial and native lists. Any other Position
            // shows nothing and loads nothing.
            when (position) {
                Position.CONNECTAD -> {
                    showAd(
                        position, adsList.adConnectAdsListInAdMob, adsList.adConnectAdsListInFB, adsList.adConnectAdsListNaAdMob, adsList.adConnectAdsListNaFB
                    )
                }
                Position.DISCONNECTAD -> {
                    showAd(position, adsList.adDisConnectAdsListInAdMob, adsList.adDisConnectAdsListInFB, adsList.adDisConnectAdsListNaAdMob, adsList.adDisConnectAdsListNaFB)
                }
                Position.BACKAD -> {
                    showAd(
                        position, adsList.adBackAdsListInAdMob, adsList.adBackAdsListInFB, adsList.adBackAdsListNaAdMob, adsList.adBackAdsListNaFB
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Only the first id of each list is tried. A step is attempted only when its list is non-empty
     * and Utils.checkAdShowConfig allows that source for the position. For example, with all four
     * lists filled and both sources allowed, an unloaded AdMob interstitial falls through to the
     * FB interstitial, then AdMob native, then FB native. If none of them shows, loadAd(position)
     * requests a new interstitial.
     */
    private fun showAd(
        position: Position,
        adsListInAdMob: java.util.ArrayList<AdsInfo>, adsListInFB: java.util.ArrayList<AdsInfo>, adsListNaAdMob: java.util.ArrayList<AdsInfo>, adsListNaFB: java.util.ArrayList<AdsInfo>
    ) {
        if(MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)){
            // Emptiness is read once here, and the later branches reuse these flags.
            val admob = !adsListInAdMob.isEmpty()
            val fb = !adsListInFB.isEmpty()
            val a_admob = !adsListNaAdMob.isEmpty()
            val a_fb = !adsListNaFB.isEmpty()
            //先查看admob插页广告有没有，没有的话查看fb，fb没有查看admob的原生，再查看fb的原生，都没有则重新加载
            if (admob && Utils.checkAdShowConfig(AdSource.AdMob, position)) {
                val offid = adsListInAdMob[0].adsId
                val value = AdsMemoryCache.get(offid)
                var isShowAd = showInterstitialAd(position, value, offid)
                if (isShowAd) {
                    return
                } else {
                    if (fb && Utils.checkAdShowConfig(AdSource.FB, position)) {
                        val offidFB = adsListInFB[0].adsId
                        val valueFB = AdsMemoryCache.get(offidFB)
                        isShowAd = showInterstitialAd(position, valueFB, offidFB)
                        if (isShowAd) {
                            return
                        } else {
                            if (a_admob && Utils.checkAdShowConfig(AdSource.AdMob, position)) {
                                val offidANativeAdmob = adsListNaAdMob[0].adsId
                                val valueANative = AdsMemoryCache.get(offidANativeAdmob)
                                isShowAd = showNativeAd(position, valueANative, offidANativeAdmob)
                                if (isShowAd) {
                                    return
                                } else {
                                    if (a_fb && Utils.checkAdShowConfig(AdSource.FB, position)) {
                                        val offidANNativeFB = adsListNaFB[0].adsId
                                        val valueANFB = AdsMemoryCache.get(offidANNativeFB)
                                        isShowAd = showNativeAd(position, valueANFB, offidANNativeFB)
                                        if (isShowAd) {
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when the AdMob interstitial step was attempted and every later step
                // failed or was skipped.
                loadAd(position)
            } else if (fb && Utils.checkAdShowConfig(AdSource.FB, position)) {
                    val offidFB = adsListInFB[0].adsId
                    val valueFB = AdsMemoryCache.get(offidFB)
                    var isShowAd = showInterstitialAd(position, valueFB, offidFB)
                    if (isShowAd) {
                        return
                    } else {
                        if (a_admob && Utils.checkAdShowConfig(AdSource.AdMob, position)) {
                            val offidANativeAdmob = adsListNaAdMob[0].adsId
                            val valueANative = AdsMemoryCache.get(offidANativeAdmob)
                            isShowAd = showNativeAd(position, valueANative, offidANativeAdmob)
                            if (isShowAd) {
                                return
                            } else {
                                if (a_fb && Utils.checkAdShowConfig(AdSource.FB, position)) {
                                    val offidANNativeFB = adsListNaFB[0].adsId
                                    val valueANFB = AdsMemoryCache.get(offidANNativeFB)
                                    isShowAd = showNativeAd(position, valueANFB, offidANNativeFB)
                                    if (isShowAd) {
                                        return
                                    }
                                }
                            }
                        }
                    }
                    loadAd(position)
                } else if (a_admob && Utils.checkAdShowConfig(AdSource.AdMob, position)) {
                    val offidANativeAdmob = adsListNaAdMob[0].adsId
                    val valueANative = AdsMemoryCache.get(offidANativeAdmob)
                    val isShowAd = showNativeAd(position, valueANative, offidANativeAdmob)
                    if (isShowAd) {
                        return
                    } else {
                        if (a_fb && Utils.checkAdShowConfig(AdSource.FB, position)) {
                            val offidANNativeFB = adsListNaFB[0].adsId
                            val valueANFB = AdsMemoryCache.get(offidANNativeFB)
                            val isShowAd = showNativeAd(position, valueANFB, offidANNativeFB)
                            if (isShowAd) {
                                return
                            }
                        }
                    }
                    loadAd(position)
                } else if (a_fb && Utils.checkAdShowConfig(AdSource.FB, position)) {
                    val offidANNativeFB = adsListNaFB[0].adsId
                    val valueANFB = AdsMemoryCache.get(offidANNativeFB)
                    val isShowAd = showNativeAd(position, valueANFB, offidANNativeFB)
                    if (isShowAd) {
                        return
                    }
                    loadAd(position)
                }
        }
    }

    @Synchronized
    private fun showInterstitialAd(position: Position, value: Value?, offid: String): Boolean {
        // Subscribed users always get false here, which sends showAd on to the native steps.
        if(!subUSER){
            LogUtils.d("ADS_S_", "准备展示")
            if (value?.mMyInterstitialAd != null) {
                LogUtils.d("ADS_S_", "进入插页流程")
                // The adSource stored on the cached ad, not the list it came from, decides which
                // SDK object is checked.
                return when (value.mMyInterstitialAd.adSource) {
                    AdSource.FB -> {
                        val availableFB = value.mMyInterstitialAd?.fbInterstitialAd
                        // An FB interstitial must be neither invalidated nor unloaded. Either
                        // condition returns false, so the caller tries its next step.
                        if (availableFB != null && !availableFB.isAdInvalidated) {
                            if (availableFB.isAdLoaded) {
                                LogUtils.d("ADS_S_", "展示")
                                InterstitialAdLoadManager.getInstance().showAd(offid, position, AdSource.FB)
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                    AdSource.AdMob -> {
                        val availableAdMob = value.mMyInterstitialAd?.adMobInterstitialAd
                        if (availableAdMob != null && availableAdMob.isLoaded) {
                            // AdMob needs only isLoaded. Showing is delegated to
                            // InterstitialAdLoadManager with the same id that was used for the
                            // cache lookup.
                            InterstitialAdLoadManager.getInstance().showAd(offid, position, AdSource.AdMob)
                            true
                        } else {
                            false
                        }
                    }
                }
            } else {
                LogUtils.d("ADS_S_", "没有广告")
            }
        }
        return false
    }

    @Synchronized
    private fun showNativeAd(position: Position, value: Value?, offid: String): Boolean {
        // subUSER is not consulted here; only the cached native ad decides.
        if (value?.mMyNativeAD != null) {
            LogUtils.d("ADS_S_", "进入原生流程")
            return when (value.mMyNativeAD.adSource) {
                AdSource.FB -> {
                    val availableFB = value.mMyNativeAD?.fbNativeAd
                    if (availableFB != null && !availableFB.isAdInvalidated) {
                        if (availableFB.isAdLoaded) {
                            LogUtils.d("ADS_S_", "展示--$position")
                            // The native ad is shown in its own activity. The intent carries the
                            // position and EXTRA_AD_TOMAIN set to true.
                            val intent = Intent(context, FBAdActivity::class.java)
                            intent.putExtra(AdsCacheData.EXTRA_AD_TYPE, position)
                            intent.putExtra(AdsCacheData.EXTRA_AD_TOMAIN, true)
                            context.startActivity(intent)
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
                AdSource.AdMob -> {
                    // For AdMob, a non-null native ad counts as ready; no loaded or invalidated
                    // check is made.
                    val availableAdMob = value.mMyNativeAD?.adMobNativeAd != null
                    if (availableAdMob) {
                        LogUtils.d("ADS_S_", "展示--$position")
                        val intent = Intent(context, AdmobAdActivity::class.java)
                        intent.putExtra(AdsCacheData.EXTRA_AD_TYPE, position)
                        intent.putExtra(AdsCacheData.EXTRA_AD_TOMAIN, true)
                        context.startActivity(intent)
                        true
                    } else {
                        false
                    }
                }
            }
        } else {
            LogUtils.d("ADS_S_", "没有广告")
        }
        return false
    }

    //将缓存的Banner广告销毁
    fun destroyAds() {
        // Removes the cache entry for the first id of each banner list, so the showAdFor… getters
        // return null until a later load fills the cache. Interstitial and native entries are left
        // in place.
        if (adsList.adBannerAdsListAdMob.isNotEmpty()) {
            val offid =
                adsList.adBannerAdsListAdMob[0]
            AdsMemoryCache.remove(offid.adsId)
        }
        if (adsList.adBannerAdsListNaAdMob.isNotEmpty()) {
            val offid =
                adsList.adBannerAdsListNaAdMob[0]
            AdsMemoryCache.remove(offid.adsId)
        }
        if (adsList.adBannerAdsListFB.isNotEmpty()) {
            val offid =
                adsList.adBannerAdsListFB[0]
            AdsMemoryCache.remove(offid.adsId)
        }
        if (adsList.adBannerAdsListNaFB.isNotEmpty()) {
            val offid =
                adsList.adBannerAdsListNaFB[0]
            AdsMemoryCache.remove(offid.adsId)
        }
    }

    //展示错误提示弹窗
    fun showErrorDialog() {
        // The dialog closes on the back key, a touch outside, a back click or a click on tv_ok,
        // and takes no other action.
        AnyLayer.dialog(context).contentView(R.layout.layout_dialog_block).cancelableOnClickKeyBack(true).cancelableOnTouchOutside(true).backgroundColorRes(R.color.dialog_background).onBackClick({ dialog: Layer -> dialog.dismiss() }).onClick({ dialog: Layer, _: View ->
            dialog.dismiss()
        }, R.id.tv_ok).show()
    }

    //打开错误页面
    fun showConnectErrorDialog(message: String) {
        // Opens ErrorActivity with no extras.
        val intentToError = Intent(context, ErrorActivity::class.java)
        context.startActivity(intentToError)
    }

    //===============================流量相关==============================
    override fun updateByteCount(ins: Long, outs: Long, diffIn: Long, diffOut: Long) {
        // Totals are stored only when both are nonzero, so an update with either total at 0 leaves
        // the previous values. ins goes to download and outs goes to upload.
        if (ins != 0L && outs != 0L) {
            AdsCacheData.upload = outs
            AdsCacheData.download = ins
        }
    }

    //-----------------------------------swanvpn--------------------------------------------------------

    fun setSWServiceInstance(service: VpnStateService) {
        // stateChanged posts nothing until this has been called.
        mService = service
    }


    override fun stateChanged() {
        context.runOnUiThread(Runnable {
            // The service may still be unbound when the state changes, so nothing is posted until
            // setSWServiceInstance has supplied it.
            if (mService!=null){
                swVPNStatus.setValue(mService!!.state)
            }
        })
    }

    override fun setConnectedVPN(uuid: String?) {

    }


    //=============================================================================
    //===============================延迟测速相关=====================================
    //=============================================================================

    //同步Peers信息
    fun syncPeerInfo() {
        // An empty peer list returns at once; otherwise testSpeed decides whether a test actually
        // starts.
        if (AdsCacheData.peersInfoList.isEmpty()) {
            return
        } else {
            testSpeed()
        }
    }

    //延迟测速
    @Synchronized
    private fun testSpeed() {
        // speedTestIsRunning is global in AdsCacheData, and it is checked and set under this
        // instance's lock.
        if (!AdsCacheData.speedTestIsRunning) {
            val cacheServerList = AdsCacheData.peersInfoListWithDelayDefault
            // A new test starts only if no earlier result is stored and the VPN is disconnected;
            // once peersInfoListWithDelayDefault is filled, later calls do nothing.
            if (cacheServerList.isEmpty() && RennoNorApplication.connection_status === GlobalContent.ConnectStatus.DISCONNECTED) {
                AdsCacheData.speedTestTag = false
                // Set before the task starts, so a second call cannot start a second test.
                AdsCacheData.speedTestIsRunning = true
                // From API 24, the submit-and-wait work runs through CompletableFuture.runAsync
                // and whenComplete. Older versions run the same steps as one task on
                // LocalThreadPools.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // This loop only queues probes: each speedTest call returns once it has
                    // submitted its task, and the pings run on threadPool.
                    CompletableFuture.runAsync {
                        if (AdsCacheData.peersInfoList!=null&&AdsCacheData.peersInfoList.isNotEmpty()) {
                            for (i in 0 until AdsCacheData.peersInfoList.size) {
                                val server = AdsCacheData.peersInfoList[i]
                                val nodeIp = server.nodeIp
                                speedTest(nodeIp, i, 0, 0)
                                // The group's own nodeIp is probed with type 0. Each child is
                                // probed with type 1 and its index, so each result lands on the
                                // group or on that child.
                                for (k in 0 until server.childrenNode.size) {
                                    val children = server.childrenNode[k]
                                    val nodeIpChildren = children.nodeIp
                                    speedTest(nodeIpChildren, i, k, 1)
                                }
                                // speedTestTag is checked after each group, so setting it stops
                                // any further groups from being queued. Probes already queued
                                // still run and are still waited for.
                                if (AdsCacheData.speedTestTag) {
                                    return@runAsync
                                }
                            }
                        }
                    }.whenComplete { _: Void?, _: Throwable? ->
                        // 等待所有测速任务结束后再保存结果
                        waitLoop@ while (true) {
                            // The scan restarts from the first future whenever one is unfinished,
                            // so this thread spins until every future in futureList is done.
                            for (future in futureList) {
                                if (!future.isDone) {
                                    continue@waitLoop
                                }
                            }
                            // Both lists are new ArrayLists holding the same ServerInfo objects as
                            // peersInfoList. Only the outer order is separate, which lets sortList
                            // reorder the Speed list while Default keeps probe order.
                            AdsCacheData.peersInfoListWithDelayDefault =
                                ArrayList(
                                    AdsCacheData.peersInfoList
                                )
                            AdsCacheData.peersInfoListWithDelaySpeed = ArrayList(
                                AdsCacheData.peersInfoList
                            )
                            // Sorting runs after both copies are made, and the running flag is
                            // cleared last, so a new test cannot start before the results are
                            // stored.
                            sortList()
                            AdsCacheData.speedTestIsRunning = false
                            Log.d("SPEED_HOME", "执行完成")
                            return@whenComplete
                        }
                    }
                } else {
                    // The pre-API-24 path. break takes the place of return@runAsync, so the wait
                    // loop below still runs inside this same task.
                    LocalThreadPools.getInstance(context).execute {
                        if (AdsCacheData.peersInfoList!=null&&AdsCacheData.peersInfoList.isNotEmpty()) {
                            for (i in 0 until AdsCacheData.peersInfoList.size) {
                                val server = AdsCacheData.peersInfoList[i]
                                val nodeIp = server.nodeIp
                                speedTest(nodeIp, i, 0, 0)
                                for (k in 0 until server.childrenNode.size) {
                                    val children = server.childrenNode[k]
                                    val nodeIpChildren = children.nodeIp
                                    speedTest(nodeIpChildren, i, k, 1)
                                }
                                if (AdsCacheData.speedTestTag) {
                                    break
                                }
                            }
                            // 等待所有测速任务结束后再保存结果
                            waitLoop@ while (true) {
                                for (future in futureList) {
                                    if (!future.isDone) {
                                        continue@waitLoop
                                    }
                                }
                                AdsCacheData.peersInfoListWithDelayDefault =
                                    ArrayList(
                                        AdsCacheData.peersInfoList
                                    )
                                AdsCacheData.peersInfoListWithDelaySpeed = ArrayList(
                                    AdsCacheData.peersInfoList
                                )
                                sortList()
                                AdsCacheData.speedTestIsRunning = false
                                Log.d("SPEED_HOME", "执行完成")
                                return@execute
                            }
                        }
                    }
                }
            }
        }
    }

    //延迟由小到大排序
    private fun sortList() {
        // Sorts ascending by delay. For example, children at 80, 25 and 10000 become 25, 80,
        // 10000, and the group's delay becomes 25. A null on either side compares as equal.
        if (AdsCacheData.peersInfoListWithDelaySpeed!=null&&AdsCacheData.peersInfoListWithDelaySpeed.isNotEmpty()) {
            for (i in 0 until AdsCacheData.peersInfoListWithDelaySpeed.size) {
                val childrenList = AdsCacheData.peersInfoListWithDelaySpeed[i]
                    .childrenNode
                Collections.sort(
                    childrenList
                ) { o1: ChildrenNodeBean?, o2: ChildrenNodeBean? ->
                    var compareResult = 0
                    if (o2 != null && o1 != null) {
                        if (o2.delay > o1.delay) {
                            compareResult = -1
                        } else if (o2.delay < o1.delay) {
                            compareResult = 1
                        }
                    }
                    compareResult
                }
                // A group with no children keeps its own probed delay.
                if (childrenList.isNotEmpty()) {
                    AdsCacheData.peersInfoListWithDelaySpeed[i].setDelay(
                        childrenList[0].delay
                    )
                } else {
                    AdsCacheData.peersInfoListWithDelaySpeed[i].setDelay(
                        AdsCacheData.peersInfoListWithDelaySpeed[i].delay
                    )
                }
                // Stores the sorted child list back on its group.
                AdsCacheData.peersInfoListWithDelaySpeed[i].setChildrenNode(
                    childrenList
                )
            }
            // Groups are then ordered by that delay, fastest first. Failed probes carry 10000, so
            // their groups end up near the end.
            Collections.sort(
                AdsCacheData.peersInfoListWithDelaySpeed
            ) { o1: ServerInfo?, o2: ServerInfo? ->
                var compareResult = 0
                if (o2 != null && o1 != null) {
                    if (o2.delay > o1.delay) {
                        compareResult = -1
                    } else if (o2.delay < o1.delay) {
                        compareResult = 1
                    }
                }
                compareResult
            }
        }
    }

    //配置线程池
    private fun setThread(): ExecutorService {
        // Threads are named DownloadTask#1, DownloadTask#2 and so on, counting up within this
        // pool.
        val threadFactory: ThreadFactory = object : ThreadFactory {
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "DownloadTask#" + mCount.getAndIncrement())
            }
        }
        // 40 threads take the probes; the rest wait in an unbounded queue, so any number of nodes
        // can be submitted.
        val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
        conThread = 40
        hasRunning = true
        // Core and maximum are both 40 with zero keep-alive, giving a fixed pool. The field is
        // assigned here, and the property initializer then assigns the same object again.
        threadPool = ThreadPoolExecutor(conThread, conThread, 0L, TimeUnit.SECONDS, workQueue, threadFactory)
        return threadPool
    }

    override fun onCleared() {
        // shutdown lets queued and running probes finish, and the pool accepts no new tasks
        // afterwards.
        threadPool.shutdown()
    }

    //延迟测速
    private fun speedTest(ip: String, indexGroup: Int, indexChild: Int, type: Int) {
        val runnable = Runnable {
            try {
                // ping sends 4 requests 0.2 s apart and waits up to 1 s for each reply.
                val process = Runtime.getRuntime().exec("ping -c 4 -i 0.2 -W 1  $ip")
                val inputStream = process.inputStream
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                var line = ""
                // 10000 stays in place when no output line contains "avg", as happens when no
                // reply comes back.
                var delay = 10000
                while ((bufferedReader.readLine()?.also { line = it }) != null) {
                    if (line.contains("avg")) {
                        // For a summary such as "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.234
                        // ms", the first "/" at or after index 20 is at 29 and the next "." is at
                        // 32. The text between them is "20", so delay becomes 20 and the fraction
                        // is dropped.
                        val first = line.indexOf("/", 20) //连续查到第二个与.号之间的数字为服务器的平均延迟
                        val last = line.indexOf(".", first)
                        System.out.println("延迟:" + ip + "------" + line.substring(first + 1, last))
                        delay = line.substring(first + 1, last).toInt()
                    }
                }
                bufferedReader.close()
                process.destroy()
                //处理服务器延迟
                if (type == 0) {
                    // Writes into the shared peersInfoList entry by index from a pool thread,
                    // while other probes write other entries at the same time.
                    AdsCacheData.peersInfoList[indexGroup].delay = delay
                } else {
                    if (AdsCacheData.peersInfoList[indexGroup].childrenNode.size > indexChild) AdsCacheData.peersInfoList[indexGroup].childrenNode[indexChild].delay = delay
                }
            } catch (e: Exception) {
                e.printStackTrace()
                System.out.println("延迟:" + ip + "------超时" + e)
                // Any exception, including a failed toInt parse, marks the entry as 10000, so a
                // failed probe sorts after every answered one in sortList.
                if (AdsCacheData.peersInfoList.size >= indexGroup) {
                    if (type == 0) {
                        AdsCacheData.peersInfoList[indexGroup].delay = 10000
                    } else {
                        if (AdsCacheData.peersInfoList[indexGroup].childrenNode.size > indexChild) AdsCacheData.peersInfoList[indexGroup].childrenNode[indexChild].delay = 10000
                    }
                }
            }
        }
        // The future is recorded so that testSpeed's wait loop can tell when this probe has
        // finished.
        val future = threadPool.submit(runnable)
        futureList.add(future)
    }
}
