/*
 * Shows an error screen after a failed connection, with buttons to go back, retry or pick another
 * node, and a native ad slot below them. onCreate registers a load listener with AdsStatus, looks
 * up the views, puts a shimmering skeleton over the ad area and then calls showNativeAd. When a
 * CONNECTREPORTAD ad finishes loading, the listener calls showNativeAd again. showNativeAd tries
 * the first cached AdMob entry, then the first Facebook entry, and if neither resolves it asks
 * AdLoadManager for a new load. The "ad_can_show" flag in the "vpn_settings" MMKV store and
 * AdsCacheData.subUSER gate both showing and loading, and onDestroy unregisters the listener and
 * drops this screen's cached ads.
 */
package com.rennonor.vpn.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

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
import com.rennonor.vpn.utils.LogUtils
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV

import java.io.IOException
import java.io.InputStream

/**
 * error页
 */
class ErrorActivity : BaseActivity() {
    /**
     * Anchor for the skeleton placeholder; hidden together with adViewGroup whenever there is no
     * ad to show.
     */
    private var adView: LinearLayout? = null
    private var llback: LinearLayout? = null
    private var retryConnect: TextView? = null
    private var changeNode: TextView? = null
    // 骨架屏
    private var skeletonScreen: ViewSkeletonScreen? = null
    /**
     * Container for the Facebook ad; inflateAd also registers this field, not its own parameter,
     * for interaction.
     */
    private var nativeAdLayout: NativeAdLayout? = null
    //Admob广告view
    private var adMobNativeAdView: TemplateView? = null
    //广告展示区域
    private var adViewGroup: LinearLayout? = null
    //广告repository
    private var adsRepository: AdsRepository? = null
    //广告工具类
    private val adsList = AdsList.getInstance()
    //获取Value值
    private var value: AdsMemoryCache.Value? = null
    //广告加载管理类
    private val adLoadManager : AdLoadManager = AdLoadManager.getInstance()

    /**
     * 广告加载监听
     */
    private val adLoadListener : AdLoadListenerInterface = object : AdLoadListenerInterface {
        //如果马上能加载到这个广告,就进行展示
        override fun onStateChange(state: AdLoadListenerInterface.State, position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
            //如果广告已经加载好,且获取的是CONNECTREPORTAD首屏的广告位置
            if (state == AdLoadListenerInterface.State.LOADED && position == AdsCacheData.Position.CONNECTREPORTAD){
                // Only a LOADED event for CONNECTREPORTAD re-renders, so an ad that arrives after
                // the first showNativeAd attempt replaces the skeleton without user action; other
                // states and positions are ignored.
                showNativeAd()
            }
        }
    }

    companion object {
        const val TAG: String = "ADS_E_"
        // 退出\返回对应的fp
        const val ERROR_CLOSE = "fp_error_close"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        //监听广告加载,迅速展示比较难加载的广告
        AdsStatus.addStateListener(adLoadListener)

        // Order matters: initView must fill the view fields before initData binds the skeleton to
        // adView and dereferences retryConnect and changeNode with !!, and showNativeAd runs last
        // so the skeleton it hides already exists.
        initProvide()
        initView()
        initData()

        showNativeAd()
    }

    private fun initProvide() {
        adsRepository = RepositoryProvider.providerAdsRepository(this)
        // Adds the same listener object that onCreate registered just before this call.
        AdsStatus.addStateListener(adLoadListener)
    }

    private fun initData() {
        // Shimmers over adView in a 1000 ms cycle at a 30 degree angle until showNativeAd or the
        // empty check below hides it.
        skeletonScreen = Skeleton.bind(adView)
            .load(R.layout.layout_skeleton_screen)
            .duration(1000)
            .shimmer(true)
            .angle(30)
            .show()

        llback?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Retry only closes this screen, exactly like the back row; whatever happens next is up to
        // the screen underneath.
        retryConnect!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        changeNode!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts ChooseActivity with request code 273 and then finishes this screen
                // straight away.
                startActivityForResult(Intent(this@ErrorActivity, ChooseActivity::class.java), 273)
                finish()
            }
        })

        val mmkv = MMKV.mmkvWithID("vpn_settings")
        // A missing key decodes as true, so ads are allowed unless the flag was explicitly stored
        // as false.
        val canAdShow = mmkv.decodeBool("ad_can_show", true)

        // Hides the whole ad area up front, for example when ad_can_show is false even though both
        // lists hold entries, or when both lists are empty.
        if ((adsList.adConnectReportAdsListNaFB.isEmpty() && adsList.adConnectReportAdsListNaAdMob.isEmpty()) || !canAdShow){
            //骨架屏消失
            skeletonScreen?.hide()
            adView?.let {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }
    }

    /**
     * 初始化view
     */
    private fun initView() {
        adView = findViewById(R.id.adview);
        llback = findViewById(R.id.ll_back)
        retryConnect = findViewById(R.id.tv_retry_connect)
        changeNode = findViewById(R.id.tv_change_node)
        nativeAdLayout = findViewById(R.id.native_ad_container);
        // This id comes from the R class of the com.rennonor.vpn.network.tec package, not this
        // app's R.
        adMobNativeAdView = findViewById(com.rennonor.vpn.network.tec.R.id.b8)
        adViewGroup = findViewById(R.id.adview_group)
    }

    private fun loadAd() {
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val canAdShow = mmkv.decodeBool("ad_can_show", true)
        if(!canAdShow){
            return
        }

        // Subscribed users never trigger an ad request from this screen.
        if (AdsCacheData.subUSER){
            return
        }
        adsRepository?.resetRequestIndexNa()
        // Passes this activity as context; nothing is returned here, and the outcome arrives later
        // through the AdsStatus listener.
        adLoadManager.loadAd(AdsCacheData.Position.CONNECTREPORTAD, AdsCacheData.AdType.NATIVEAD, this)

    }

    /**
     * 从缓存中移除本页面的广告
     */
    private fun destroyAds() {
        // Removes the cache entry for every id in both lists, AdMob first; the lists themselves
        // are not changed here.
        val hasAdmob: Boolean = !adsList.adConnectReportAdsListNaAdMob.isEmpty()
        val hasFb: Boolean = !adsList.adConnectReportAdsListNaFB.isEmpty()

        if (hasAdmob) {
            LogUtils.d(
                "ADS_MEM_TEST",
                "进入销毁流程"
            )
            for (adsInfo in adsList.adConnectReportAdsListNaAdMob) {
                AdsMemoryCache.remove(adsInfo.getAdsId())
            }
        }

        if (hasFb) {
            LogUtils.d(
                "ADS_MEM_TEST",
                "进入销毁流程"
            )
            for (adsInfo in adsList.adConnectReportAdsListNaFB) {
                AdsMemoryCache.remove(adsInfo.getAdsId())
            }
        }
    }

    /**
     * 广告展示
     */
    private fun showNativeAd() {
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val canAdShow = mmkv.decodeBool("ad_can_show", true)
        if(!canAdShow){
            return
        }

        if (AdsCacheData.subUSER){
            return
        }

        // Replaces the repository set in initProvide; loadAd later uses whichever instance is
        // stored here.
        adsRepository = AdsRepository.getInstance(this)

        /**
         * 选出一个广告去展示
         */
        //admob安排的广告是否有效果
        val hasAdmob: Boolean = !adsList.adConnectReportAdsListNaAdMob.isEmpty()
        //FB安排的广告是否有效果
        val hasFB: Boolean = !adsList.adConnectReportAdsListNaFB.isEmpty()

        /**
         * 如果这两个效果都没有,就双双消失在那里,也不给出什么提示
         */
        if (!hasAdmob && !hasFB) {
            //骨架屏消失
            skeletonScreen?.let {
                if (null != it)
                    skeletonScreen?.hide();
            }
            // Execution continues after this; with both lists empty it reaches the final else
            // below, which hides the same views again.
            adView?.let {
                adView?.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }

        //优先级高的广告
        var currentHighNativeAd: UnifiedNativeAd? = null
        //优先级低的广告
        var currentLowNativeAd: com.facebook.ads.NativeAd? = null

        //admob广告展示
        if (hasAdmob) {
            // Only the first AdMob entry is tried. Example: its cache entry is gone, so value is
            // null, currentHighNativeAd stays null and control moves to the Facebook fallback in
            // the else branch.
            value = AdsMemoryCache.get(adsList.adConnectReportAdsListNaAdMob.get(0).getAdsId())

            val myNativeAd = value?.mMyNativeAD

            if (null != myNativeAd && value != null) {
                currentHighNativeAd = myNativeAd.adMobNativeAd
            }

            if (null != currentHighNativeAd) {
                adView?.visibility = View.VISIBLE
                adViewGroup?.visibility = View.VISIBLE
                // Shows exactly one renderer: the AdMob template is visible and the Facebook
                // container is hidden.
                nativeAdLayout?.visibility = View.GONE
                adMobNativeAdView?.visibility = View.VISIBLE

                LogUtils.d("ADS_CRA_","进入Admob原生流程")

                // Re-reads the same AdMob ad from this.value that was already checked to be
                // non-null just above.
                currentHighNativeAd = this.value?.mMyNativeAD?.adMobNativeAd

                val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
                styles.setAdType(5)
                adMobNativeAdView?.setStyles(styles)
                adMobNativeAdView?.setNativeAd(currentHighNativeAd)

                //骨架屏消失
                skeletonScreen?.let {
                    if (null != it)
                        skeletonScreen?.hide();
                }

            } else {
                //admob广告无效时展示FB广告,没有就重新加载
                if (hasFB) {
                    val fbItem = adsList.adConnectReportAdsListNaFB.get(0)
                    value = AdsMemoryCache.get(fbItem.adsId)
                    val fbNativeAd = value?.mMyNativeAD

                    if (null != fbNativeAd  && value != null) {
                        currentLowNativeAd = fbNativeAd.fbNativeAd
                    }

                    if (null != currentLowNativeAd) {
                        adView?.visibility = View.VISIBLE
                        adViewGroup?.visibility = View.VISIBLE
                        nativeAdLayout?.visibility = View.VISIBLE
                        adMobNativeAdView?.visibility = View.GONE

                        currentLowNativeAd = this.value?.mMyNativeAD?.fbNativeAd
                        LogUtils.d("ADS_CRA_", "进入原生FB流程")
                        // currentLowNativeAd is re-read from this.value, the same cache entry just
                        // checked, before it is handed over with !!.
                        inflateAd(currentLowNativeAd!!, nativeAdLayout)
                        //骨架屏消失
                        skeletonScreen?.let {
                            if (null != it)
                                skeletonScreen?.hide();
                        }
                    } else {
                        // A Facebook entry whose cache value has no ad triggers a fresh load, and
                        // the skeleton stays on screen until the listener re-enters showNativeAd.
                        loadAd()
                    }
                } else {
                    loadAd()
                }
            }
        } else {
            // With no AdMob entries, the first Facebook entry follows the same path as the
            // fallback above.
            if (hasFB) {
                val fbItem = adsList.adConnectReportAdsListNaFB.get(0)
                value = AdsMemoryCache.get(fbItem.adsId)
                val fbNativeAd = value?.mMyNativeAD


                if (null != fbNativeAd  && value != null) {
                    currentLowNativeAd = fbNativeAd.fbNativeAd
                }

                if (null != currentLowNativeAd) {
                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility = View.VISIBLE
                    adMobNativeAdView?.visibility = View.GONE

                    currentLowNativeAd = this.value?.mMyNativeAD?.fbNativeAd
                    LogUtils.d("ADS_CRA_", "进入原生FB流程")
                    inflateAd(currentLowNativeAd!!, nativeAdLayout)
                    //骨架屏消失
                    skeletonScreen?.let {
                        if (null != it)
                            skeletonScreen?.hide();
                    }

                } else {
                    loadAd()
                }
            } else {
                //骨架屏消失
                skeletonScreen?.let {
                    if (null != it)
                        skeletonScreen?.hide();
                }
                // Neither list has entries, so the ad area collapses with no message to the user.
                adView?.let {
                    adView?.visibility = View.GONE
                    adViewGroup?.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Copies the Facebook ad's text into child views found under adView, skipping any lookup that
     * returns null. The call-to-action button becomes INVISIBLE rather than GONE, so it keeps its
     * layout space when the ad has none. The icon, media view and button are registered as
     * clickable against the nativeAdLayout field; both callers pass that same field as adView.
     */
    private fun inflateAd(nativeAd: com.facebook.ads.NativeAd, adView: View?) {
// Create native UI using the ad metadata.
        val nativeAdIcon: MediaView? = adView?.findViewById(R.id.native_ad_icon)
        val nativeAdTitle: TextView? = adView?.findViewById(R.id.native_ad_title)
        val nativeAdBody: TextView? = adView?.findViewById(R.id.native_ad_body)
        val sponsoredLabel: TextView? = adView?.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdSocialContext: TextView? = adView?.findViewById(R.id.native_ad_social_context)
        val nativeAdCallToAction: Button? = adView?.findViewById(R.id.native_ad_call_to_action)
        val mediaView: MediaView? = adView?.findViewById(R.id.native_ad_media)

        nativeAdSocialContext?.setText(nativeAd.getAdSocialContext())
        nativeAdCallToAction?.setText(nativeAd.getAdCallToAction())
        nativeAdCallToAction?.setVisibility(
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        )
        // The title view shows the advertiser name, not a separate headline.
        nativeAdTitle?.setText(nativeAd.getAdvertiserName())
        nativeAdBody?.setText(nativeAd.getAdBodyText())
// Set the Text.
        sponsoredLabel?.setText("Sponsored")
// Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        nativeAdIcon?.let { clickableViews.add(it) }
        mediaView?.let { clickableViews.add(it) }
        nativeAdCallToAction?.let { clickableViews.add(it) }
// Register the clickable views to listen for clicks.
        nativeAd.registerViewForInteraction(
            this.nativeAdLayout,
            mediaView,
            nativeAdIcon,
            clickableViews
        )
// Tag the views with their ad components
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdIcon,
            NativeAdBase.NativeComponentTag.AD_ICON
        )
        // Each bound view is tagged with its component type, nullable views included, so the
        // Facebook SDK can tell which asset each view displays.
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdTitle,
            NativeAdBase.NativeComponentTag.AD_TITLE
        )
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdBody,
            NativeAdBase.NativeComponentTag.AD_BODY
        )
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdSocialContext,
            NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT
        )
        NativeAdBase.NativeComponentTag.tagView(
            nativeAdCallToAction,
            NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION
        )
    }

    private fun getAssetsImage(country: String): Bitmap? {
        var result: Bitmap? = null
        try {
            val `is`: InputStream = assets.open("flags/${country}@3x.png")
            result = BitmapFactory.decodeStream(`is`)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Unregistering stops late load events from calling showNativeAd on a destroyed screen;
     * destroyAds then frees the cached ads for this position.
     */
    override fun onDestroy() {
        super.onDestroy()
        //移除广告加载监听
        AdsStatus.removeStateListener(adLoadListener)

        /**
         * 销毁加载好的广告
         */
        destroyAds()
    }
}
