/*
 * Shows the report screen that opens after a connection: the server's flag and city come from the
 * MMKV store "connection_data", and the duration and download figures come from AdsCacheData. It
 * also fills one native ad slot for the connect-report position. A cached AdMob ad is tried first,
 * then a Facebook ad, and only when neither is cached does it ask AdLoadManager for one. When that
 * load completes, the ad state listener runs showNativeAd again. A broadcast receiver refreshes
 * the statistics or closes the screen. onDestroy removes the listener and receiver and drops this
 * position's entries from AdsMemoryCache.
 */
package com.rennonor.vpn.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.rennonor.vpn.R
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.data.RepositoryProvider
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.manager.ads.AdLoadManager
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.ui.view.adview.NativeTemplateStyle
import com.rennonor.vpn.ui.view.adview.TemplateView
import com.rennonor.vpn.ui.view.customview.GlideRoundTransform
import com.rennonor.vpn.utils.GlideApp
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppConfiguration
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV

import java.io.IOException
import java.util.Locale

import per.wsj.library.AndRatingBar

/**
 * The view fields stay null until initView runs, which is why every later access uses safe calls.
 */
class ConnectReportsActivity : BaseActivity() {
    private var llback: LinearLayout? = null

    private var ivFlag: ImageView? = null
    private var tvConnectService: TextView? = null
    private var tvDuration: TextView? = null
    private var tvDownload: TextView? = null

    /**
     * Set to true only at the end of inflateAd, once a Facebook native ad has been bound.
     */
    private var hasAds: Boolean = false
    private var adView: LinearLayout? = null

    private var nativeAdLayout: NativeAdLayout? = null
    private var adMobNativeAdView: TemplateView? = null
    private var adViewGroup: LinearLayout? = null
    /**
     * Shimmer placeholder over the ad container; each path that shows an ad or collapses the slot
     * hides it.
     */
    private var skeletonScreen: ViewSkeletonScreen? = null

    private var ratingbar: AndRatingBar? = null
    private var clRate: ConstraintLayout? = null

    private  var msgReceiver: MsgReceiver? = null

    private var adsRepository: AdsRepository? = null

    /**
     * Cache entry that showNativeAd looked up last; its let blocks read it again to get the ad
     * object.
     */
    private var value: AdsMemoryCache.Value? = null

    private val adsList = AdsList.getInstance()
    private val adLoadManager: AdLoadManager = AdLoadManager.getInstance()


    private var flag = "NULL"
    private var city = "NULL"

    /**
     * initView must run before initData, showNativeAd and refreshData, because they write into the
     * view fields it assigns; run earlier, their safe calls would silently do nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_report)
        AdsStatus.addStateListener(adLoadListener)
        initProvide()
        initView()
        initData()
        showNativeAd()
        refreshData()
        showRate()

    }
    /**
     * 初始化仓库, 注册广播与广告加载监听
     */
    private fun initProvide() {
        // Repository whose native request index loadAd resets before each load.
        adsRepository = RepositoryProvider.providerAdsRepository(this)
        msgReceiver = MsgReceiver()
        val filter = IntentFilter()
        // Of these actions, MsgReceiver acts on the report action and the time action.
        filter.addAction(CONNECTREPORT_BROADCAST)
        filter.addAction("fast_pro_connect_time_broadcast")
        filter.addAction("fast_pro_connect_data_statistics")
        registerReceiver(msgReceiver, filter)
        AdsStatus.addStateListener(adLoadListener)
    }




    /**
     * Data
     */
    private fun initData(){
        // Both keys are read with a non-null default, and that default is what the `!!` relies on
        // when a key is absent.
        val mmkv =
            MMKV.mmkvWithID("connection_data")
        flag = mmkv.decodeString("image", "NULL")!!.lowercase(Locale.getDefault())
        city = mmkv.decodeString("city", "NULL")!!.lowercase(Locale.getDefault())
        // The lowercased flag value is either an http URL or an asset name; loadIcon tells them
        // apart.
        ivFlag?.let { loadIcon(it, flag) }
        tvConnectService?.text = city
    }

    /**
     * View
     */
    private fun initView(){
        // Outer ad container; the skeleton binds to it and it is collapsed when no ad can show.
        adView = findViewById(R.id.adview)

        llback = findViewById<LinearLayout?>(R.id.ll_back)
        ivFlag = findViewById<ImageView?>(R.id.iv_flag)
        tvDuration = findViewById<TextView?>(R.id.tv_connect_duration)
        tvDownload = findViewById<TextView?>(R.id.tv_connect_download)
        tvConnectService = findViewById<TextView?>(R.id.tv_connect_service)

        nativeAdLayout = findViewById(R.id.native_ad_container)
        // AdMob template view, resolved through a separate R class.
        adMobNativeAdView = findViewById(com.rennonor.vpn.network.tec.R.id.b8)
        adViewGroup = findViewById(R.id.adview_group)

        // The placeholder stays visible until showNativeAd binds an ad or decides the slot stays
        // empty.
        skeletonScreen = Skeleton.bind(adView)
            .load(R.layout.layout_skeleton_screen)
            .duration(1000)
            .shimmer(true)
            .angle(30)
            .show()
        
        llback?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        val mmkvSettings =
            MMKV.mmkvWithID("vpn_settings")
        // The ad_can_show key defaults to true when unset. The slot collapses when ads are
        // switched off, or when both networks have no configured ids even though ads are allowed.
        val adsCanShow = mmkvSettings.decodeBool("ad_can_show", true)
        if ((adsList.adConnectReportAdsListNaFB.isEmpty() && adsList.adConnectReportAdsListNaAdMob.isEmpty()) || !adsCanShow) {
            skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }


    }

    private fun refreshData(){
        // Called from onCreate and again on each time broadcast, so the text follows whatever
        // AdsCacheData holds at that moment.
        tvDuration?.text = AdsCacheData.StringCountDownForReport
        tvDownload?.text = Utils.byteToMB(AdsCacheData.download)
    }


    /**
     * Loads only when ads are allowed and the user is not subUSER. The result is not returned
     * here; it arrives through adLoadListener, which calls showNativeAd.
     */
    private fun loadAd() {
        val mmkvSettings =
            MMKV.mmkvWithID("vpn_settings")
        val adsCanShow = mmkvSettings.decodeBool("ad_can_show", true)
        if (adsCanShow&&!AdsCacheData.subUSER) {
            adsRepository?.resetRequestIndexNa()
            adLoadManager.loadAd(
                AdsCacheData.Position.CONNECTREPORTAD, AdsCacheData.AdType.NATIVEAD,
                this@ConnectReportsActivity
            )
        }

    }

    /**
     * Evicts the cache entry of every configured id for both networks, not only the entry that was
     * shown, so a later screen starts from a fresh load.
     */
    private fun destroyAds() {
        val hasAdmob = adsList.adConnectReportAdsListNaAdMob.isNotEmpty()
        val hasFb = adsList.adConnectReportAdsListNaFB.isNotEmpty()
        if(hasAdmob) {
            LogUtils.d("ADS_CRA", "进入销毁流程")
            for (adsInfo in adsList.adConnectReportAdsListNaAdMob) {
                AdsMemoryCache.remove(adsInfo.adsId)

            }
        }
        if(hasFb) {
            LogUtils.d("ADS_CRA", "进入销毁流程")
            for (adsInfo in adsList.adConnectReportAdsListNaFB) {
                AdsMemoryCache.remove(adsInfo.adsId)

            }
        }


    }

    /**
     * Decision order: if the first AdMob id has a cached AdMob ad, it shows in the template.
     * Otherwise, if the first Facebook id has a cached Facebook ad, it is inflated. Otherwise
     * loadAd is called. Only index 0 of each list is consulted. For subUSER the method returns
     * before touching any view.
     */
    private fun showNativeAd() {
        if(AdsCacheData.subUSER){
            return
        }

        adsRepository = AdsRepository.getInstance(this)

        val hasAdmob = adsList.adConnectReportAdsListNaAdMob.isNotEmpty()
        val hasFb = adsList.adConnectReportAdsListNaFB.isNotEmpty()
        // Neither network has an id for this position, so the slot is collapsed; the branches
        // below then find nothing to show.
        if(!hasAdmob && !hasFb){
            skeletonScreen?.hide()
            if (adView != null) {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }

        if (hasAdmob){
            value = AdsMemoryCache.get(
                adsList.adConnectReportAdsListNaAdMob[0].adsId
            )
            value?.mMyNativeAD?.adMobNativeAd?.let {
                adView?.visibility = View.VISIBLE
                adViewGroup?.visibility = View.VISIBLE
                // Only one ad view is visible at a time; here the template is shown and the
                // Facebook container is hidden.
                nativeAdLayout?.visibility = View.GONE
                adMobNativeAdView?.visibility = View.VISIBLE
                LogUtils.d(TAG, "进入Admob原生流程")
                val unifiedNativeAd: UnifiedNativeAd? = value?.mMyNativeAD?.adMobNativeAd
                val styles = NativeTemplateStyle.Builder().build()
                styles?.let {
                    it.setAdType(5)
                    adMobNativeAdView?.setStyles(it)
                }
                adMobNativeAdView?.setNativeAd(unifiedNativeAd)
                if (skeletonScreen != null) {
                    skeletonScreen?.hide()
                }
            }?: run {
                if (hasFb){
                    value = AdsMemoryCache.get(
                        adsList.adConnectReportAdsListNaFB[0].adsId
                    )
                    value?.mMyNativeAD?.fbNativeAd?.let {
                        adView?.visibility = View.VISIBLE
                        adViewGroup?.visibility = View.VISIBLE
                        nativeAdLayout?.visibility = View.VISIBLE
                        adMobNativeAdView?.visibility = View.GONE
                        val nativeAds: NativeAd? = value?.mMyNativeAD?.fbNativeAd
                        LogUtils.d(TAG, "进入原生FB流程")
                        // The `!!` rests on the enclosing let having found a non-null fbNativeAd
                        // on this same value.
                        inflateAd(nativeAds!!, nativeAdLayout)
                        if (skeletonScreen != null) {
                            skeletonScreen?.hide()
                        }
                    }?: run {
                        // Neither network has a cached ad, so a load is requested and the skeleton
                        // keeps showing until the listener calls back.
                        loadAd()
                    }
                }else{
                    loadAd()
                }

            }

        }else{
            if (hasFb){
                value = AdsMemoryCache.get(
                    adsList.adConnectReportAdsListNaFB[0].adsId
                )
                // Same as the Facebook fallback above, but reached when no AdMob id is configured.
                value?.mMyNativeAD?.fbNativeAd?.let {

                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility = View.VISIBLE
                    adMobNativeAdView?.visibility = View.GONE
                    val nativeAds: NativeAd? = value?.mMyNativeAD?.fbNativeAd
                    LogUtils.d(TAG, "进入原生FB流程")
                    inflateAd(nativeAds!!, nativeAdLayout)
                    if (skeletonScreen != null) {
                        skeletonScreen?.hide()
                    }
                }?: run {
                    loadAd()
                }
            }else{
                skeletonScreen?.hide()
                if (adView != null) {
                    adView?.visibility = View.GONE
                    adViewGroup?.visibility = View.GONE
                }
            }


        }


    }
    /**
     * 展示facebook原生广告效果, 包括必要的mediaView 和 adIcon的使用
     */
    private fun inflateAd(nativeAd: NativeAd, adView: View?) {

        // 自定义广告适配布局进行填充数据 Create native UI using the ad metadata.
        val nativeAdIcon = adView?.findViewById<MediaView?>(R.id.native_ad_icon)
        // All lookups are made under the adView parameter, which showNativeAd passes as
        // nativeAdLayout.
        val nativeAdTitle = adView?.findViewById<TextView?>(R.id.native_ad_title)
        val nativeAdBody = adView?.findViewById<TextView?>(R.id.native_ad_body)
        val sponsoredLabel = adView?.findViewById<TextView?>(R.id.native_ad_sponsored_label)
        val nativeAdSocialContext: TextView? =
            adView?.findViewById<TextView?>(R.id.native_ad_social_context)
        val nativeAdCallToAction = adView?.findViewById<Button?>(R.id.native_ad_call_to_action)
        val nativeAdMedia = adView?.findViewById<MediaView?>(R.id.native_ad_media)

        nativeAdSocialContext?.text = nativeAd.adSocialContext
        nativeAdCallToAction?.setText(nativeAd.adCallToAction)
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction?.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle?.setText(nativeAd.advertiserName)
        nativeAdBody?.setText(nativeAd.adBodyText)
        sponsoredLabel?.setText("Sponsored")

        //设置点击区域
        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList<View>()
        // Only the icon, the media and the CTA button are made clickable; the title and body are
        // not.
        nativeAdIcon?.let {
            clickableViews.add(it)
        }
        nativeAdMedia?.let {
            clickableViews.add(it)
        }
        nativeAdCallToAction?.let {
            clickableViews.add(it)
        }

        //注册原生广告相关项, 在用户点击时进行监听. Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews)

        //标记展示相关聚能或控件 NativeComponentTag
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON)
        // Tagging marks each view with its ad component role for the ad library.
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE)
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY)
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdSocialContext,
            NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT
        )
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdCallToAction,
            NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION
        )
        // Only reached after registration and tagging have both been done.
        hasAds = true
    }

    /**
     * Icon
     * @param view
     * @param iconUrl
     */
    private fun loadIcon(view: ImageView?, iconUrl:String?){

        if (iconUrl == null) return

        if (view!!.tag != null && view.tag as String == iconUrl) {
            return
        }
        // The tag is set before loading, so if the asset is missing, a later call with the same
        // key is skipped as well.
        view.tag = iconUrl
        iconUrl.let {
            // A key containing "http" is loaded as a remote image; any other key is treated as an
            // asset name.
            if (it.contains("http")) {
                GlideApp.with(this)
                    .load(it)
                    .error(R.drawable.ic_logo_app)
                    .transform(
                        GlideRoundTransform(
                            this,
                            8,
                            0,
                            1,
                            resources.getColor(R.color.gnt_gray),
                            15
                        )
                    )
                    .into(view)
            } else {
                val img = iconUrl.toLowerCase(Locale.getDefault())
                val bitmap: Bitmap? = getAssetsImage(img)
                if (bitmap != null) {
                    GlideApp.with(this)
                        .load(bitmap)
                        .error(R.drawable.ic_logo_app)
                        .transform(
                            GlideRoundTransform(
                                this,
                                8,
                                0,
                                1,
                                resources.getColor(R.color.gnt_gray),
                                15
                            )
                        )
                        .into(view)
                }
            }
        }

    }

    /**
     * Returns null when the asset cannot be opened, and loadIcon then leaves the view unchanged.
     */
    private fun getAssetsImage(country: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val `is` = assets.open("flags/${country}@3x.png")
            bitmap = BitmapFactory.decodeStream(`is`)
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }


    /**
     * Undoes onCreate: the ad listener is removed so showNativeAd no longer runs for this screen,
     * the cached ads are evicted, and the receiver is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdsStatus.removeStateListener(adLoadListener)
        destroyAds()
        if(msgReceiver!=null) {
            unregisterReceiver(msgReceiver)
        }

    }
    /**
     *
     * 广播
     */
    inner class MsgReceiver : BroadcastReceiver() {
        /**
         * A report broadcast closes the screen only when CONNECTREPORT_CLOSE is true; a missing
         * extra counts as false. A time broadcast re-reads the statistics.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                CONNECTREPORT_BROADCAST ->{
                    val finish = intent.getBooleanExtra(CONNECTREPORT_CLOSE, false)
                    if (finish) {
                        this@ConnectReportsActivity.finish()
                    }
                }
                "fast_pro_connect_time_broadcast" ->{
                    refreshData()
                }
            }
        }
    }

    /**
     * Ignores type and adSource. Any LOADED event for CONNECTREPORTAD makes showNativeAd read the
     * cache again, which can re-bind an ad that is already shown.
     */
    private val adLoadListener: AdLoadListenerInterface =
        object : AdLoadListenerInterface {
            override fun onStateChange(
                state: AdLoadListenerInterface.State,
                position: AdsCacheData.Position,
                type: AdsCacheData.AdType,
                adSource: AdsCacheData.AdSource
            ) {
                if (state === AdLoadListenerInterface.State.LOADED && position === AdsCacheData.Position.CONNECTREPORTAD
                ) {
                    showNativeAd()

                }
            }
        }
    /**
     * The rating card's visibility follows AppConfiguration.getShowRate. Any rating above 0 turns
     * the prompt off for later screens. Only a rating above 4 also calls Utils.rateNow: 3 only
     * turns the prompt off, while 5 does both.
     */
    private fun showRate(){
        ratingbar = findViewById(R.id.rating_bar)
        clRate = findViewById(R.id.cl_rate)
        if(!AppConfiguration.getShowRate()){
            clRate?.visibility = View.GONE
        }else{
            clRate?.visibility = View.VISIBLE
        }
        ratingbar?.setOnRatingChangeListener(object :AndRatingBar.OnRatingChangeListener{
            override fun onRatingChanged(
                ratingBar: AndRatingBar?,
                rating: Float
            ) {
                if (rating > 0) {
                    AppConfiguration.putShowRate(false)
                }
                if (rating > 4) {
                    Utils.rateNow(this@ConnectReportsActivity)
                }
            }

        })
    }

    /**
     * Senders use these constants: a CONNECTREPORT_BROADCAST intent with CONNECTREPORT_CLOSE set
     * to true closes this screen.
     */
    companion object {
        const val TAG = "ADS_CRA_"

        const val CONNECTREPORT_CLOSE: String = "fp_connect_report_close"
        const val CONNECTREPORT_BROADCAST: String = "fp_connect_report_broadcast"

    }
}
