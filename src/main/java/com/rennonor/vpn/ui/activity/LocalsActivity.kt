/*
 * Shows location details for the current connection (IP, flag, city, country, region, coordinates)
 * above a map that cannot be touched, plus a native ad slot. onCreate registers an ad-state
 * listener, binds views, asks ConfigRepository for location info and then tries to fill the ad
 * slot from the first entry of AdsList's local AdMob or Facebook queue, preferring AdMob. When a
 * queue has an entry but no ready ad sits in AdsMemoryCache, it asks AdLoadManager to load one,
 * and the listener calls showNativeAd again once a LOCALAD load completes. A skeleton placeholder
 * covers the ad slot until an ad is shown or the slot is hidden. onDestroy evicts this screen's
 * cached ads, unregisters the listener and destroys the WebView.
 */
package com.rennonor.vpn.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.api.LocalInfoListenerInterface
import com.rennonor.vpn.data.RepositoryProvider
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.LocalInfo
import com.rennonor.vpn.manager.ads.AdLoadManager
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.repository.ConfigRepository
import com.rennonor.vpn.ui.view.adview.NativeTemplateStyle
import com.rennonor.vpn.ui.view.adview.TemplateView
import com.rennonor.vpn.ui.view.customview.GlideRoundTransform
import com.rennonor.vpn.utils.GlideApp
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.data.GlobalContent
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

class LocalsActivity : BaseActivity() {
    private var adsRepository: AdsRepository? =null
    private var nativeAdLayout: NativeAdLayout? = null
    private var adMobNativeAdView: com.rennonor.vpn.ui.view.adview.TemplateView? = null
    private var adView: LinearLayout? = null
    private var adViewGroup: LinearLayout? = null
    private var nativeAdMedia: MediaView? = null
    private var hasAds = false
    private var mWebView: WebView? = null
    /**
     * Template for the map page; the single %s receives "latitude,longitude" built in initData,
     * e.g. latitude "40.7" and longitude "-74.0" give center=40.7,-74.0, with zoom fixed at 12.
     */
    private val mapUrl = "https://www.google.com/maps/@?api=1&map_action=map&center=%s&zoom=12"

    private var llback: LinearLayout? = null
    private var tvIp: TextView? = null
    private var ivFlag: ImageView? = null
    private var tvCity: TextView? = null
    private var tvCountry: TextView? = null
    private var tvRegion: TextView? = null
    private var tvLatitude: TextView? = null
    private var tvLongitude: TextView? = null
    private var pbLoading: ProgressBar? = null

    private var ivRefresh: ImageView? = null

    private var configRepository: ConfigRepository? = null

    private var skeletonScreen: ViewSkeletonScreen? = null

    /**
     * Cache entry from the most recent lookup in showNativeAd; each call overwrites it, and it is
     * null when the id was not found in AdsMemoryCache.
     */
    private var value: AdsMemoryCache.Value? =null
    private val adsList = AdsList.getInstance()
    private val adLoadManager = AdLoadManager.getInstance()
    /**
     * Reacts only to a LOADED state for the LOCALAD position; loads for other positions or other
     * states are ignored. The same instance is added in onCreate and removed in onDestroy, so it
     * must stay a single val.
     */
    private val adLoadListener = object : AdLoadListenerInterface{
        override fun onStateChange(state: AdLoadListenerInterface.State, position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
            if(state == AdLoadListenerInterface.State.LOADED && position ==AdsCacheData.Position.LOCALAD){
                showNativeAd()
            }
        }
    }

    /**
     * Order matters: the listener is registered first so a load that finishes during setup still
     * triggers a redraw, repositories must exist before initData uses configRepository, and
     * initView must bind the views and create the skeleton before initData and showNativeAd write
     * to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local)
        AdsStatus.addStateListener(adLoadListener)
        initProvide()
        initView()
        initData()
        showNativeAd()
    }
    private fun initProvide(){
        adsRepository = RepositoryProvider.providerAdsRepository(this)
        configRepository = RepositoryProvider.providerConfigRepository(this)
    }
    private fun initData(){
        // Provisional values from the last connection, read before the network lookup; the "NULL"
        // default marks a key that was never stored.
        val connectionData: MMKV = MMKV.mmkvWithID("connection_data")
        var ip = ""
        val IS_NULL1 = "NULL"
        val SERVER_NAME_CODE = connectionData.decodeString("server_name", IS_NULL1)
        // Lowercasing turns the "NULL" default into "null", which is why the checks below compare
        // with ignoreCase.
        val SERVER_IMAGE = connectionData.decodeString("image", IS_NULL1).lowercase(
                Locale.getDefault()
        )
        // Only while connected is the stored server name used as the lookup key; otherwise ip is
        // reset to "" and the flag and IP rows keep their current state until the callback runs.
        if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            // If either stored value is missing, the flag and IP rows are hidden. Example:
            // server_name "us-1" but no image gives SERVER_IMAGE "null", which matches "NULL"
            // ignoring case, so both rows go GONE while ip still becomes "us-1".
            if (IS_NULL1.equals(
                            SERVER_NAME_CODE,
                            ignoreCase = true
                    ) || IS_NULL1.equals(SERVER_IMAGE, ignoreCase = true)
            ) {
                ip = SERVER_NAME_CODE
                ivFlag?.setVisibility(View.GONE)
                tvIp?.setVisibility(View.GONE)
            } else {
                ip = SERVER_NAME_CODE
                tvIp?.setText(SERVER_NAME_CODE)
                tvIp?.setVisibility(View.VISIBLE)
                loadIcon(ivFlag, SERVER_IMAGE)
                ivFlag?.setVisibility(View.VISIBLE)

            }
        } else {
            ip = ""
        }
        // The callback overwrites the provisional IP and flag set above: a null ip hides the IP
        // row and a null country_code hides the flag. The remaining fields are written as
        // received.
        configRepository?.let {
            it.getLocalInfo(ip, object : LocalInfoListenerInterface {
                override fun onSuccess(localInfo: LocalInfo) {
                    if (localInfo.localInfoFromMain.ip != null) {
                        tvIp?.setText(localInfo.localInfoFromMain.ip)
                        tvIp?.setVisibility(View.VISIBLE)
                    } else {
                        tvIp?.setVisibility(View.GONE)

                    }
                    if (localInfo.localInfoFromMain.country_code != null) {
                        loadIcon(
                                ivFlag,
                                localInfo.localInfoFromMain.country_code.lowercase(Locale.getDefault())
                        )
                        ivFlag?.setVisibility(View.VISIBLE)
                    } else {
                        ivFlag?.setVisibility(View.GONE)
                    }

                    tvCity?.setText(localInfo.localInfoFromMain.city)
                    tvCountry?.setText(localInfo.localInfoFromMain.country)
                    tvRegion?.setText(localInfo.localInfoFromMain.region)
                    tvLatitude?.setText(localInfo.localInfoFromMain.latitude)
                    tvLongitude?.setText(localInfo.localInfoFromMain.longitude)
                    // The map is centred on the reported coordinates; when WebView creation failed
                    // in initView, mWebView is null and no map is loaded.
                    if (mWebView != null) {
                        mWebView?.loadUrl(String.format(mapUrl, localInfo.localInfoFromMain.latitude + "," + localInfo.localInfoFromMain.longitude))
                    }

                }
                // On failure nothing is changed: the views keep the provisional values from the
                // connection data and the progress bar stays visible.
                override fun onFailed() {
                }
            })
        }
    }

    /**
     * Binds every view and creates the skeleton and WebView; it must run before initData and
     * showNativeAd, which only touch views through these fields.
     */
    private fun initView(){
        adView = findViewById<LinearLayout>(R.id.adview)
        llback = findViewById<LinearLayout>(R.id.ll_back)
        ivRefresh = findViewById<ImageView>(R.id.iv_refresh)
        tvIp = findViewById<TextView>(R.id.tv_ip)
        ivFlag = findViewById<ImageView>(R.id.iv_flag)
        tvCity = findViewById<TextView>(com.rennonor.vpn.network.tec.R.id.qo)
        tvCountry = findViewById<TextView>(R.id.tv_country)
        tvRegion = findViewById<TextView>(R.id.tv_region)
        tvLatitude = findViewById<TextView>(R.id.tv_latitude)
        tvLongitude = findViewById<TextView>(R.id.tv_longitude)
        pbLoading = findViewById<ProgressBar>(R.id.pb_loading)
        nativeAdLayout = findViewById(R.id.native_ad_container)
        adMobNativeAdView = findViewById(com.rennonor.vpn.network.tec.R.id.b8)
        adViewGroup = findViewById(R.id.adview_group)
        val ll_map = findViewById<LinearLayout>(R.id.ll_map)!!

        //设置骨架屏
        skeletonScreen = Skeleton.bind(adView)
                .load(R.layout.layout_skeleton_screen)
                .duration(1000)
                .shimmer(true)
                .angle(30)
                .show()
        // If constructing or configuring the WebView throws, the exception is swallowed and
        // mWebView may stay null, so every later use goes through a null check.
        try {
            mWebView = WebView(this@LocalsActivity)
            mWebView!!.setLayoutParams(
                    ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            )
            mWebView!!.settings.setJavaScriptEnabled(true)
            // The progress bar is hidden either at 100% progress or when the page finishes,
            // whichever comes first; both only set GONE, so the second call has no further effect.
            mWebView!!.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    if (newProgress == 100) {
                        pbLoading?.visibility = View.GONE
                    }
                }
            })
            mWebView!!.setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    pbLoading?.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
        }
        // If the WebView was never created, the map is left out.
        mWebView?.let { ll_map.addView(it) }
        // The map is display-only: clicks and touches are swallowed
        ll_map.setOnClickListener { }
        ll_map.setOnTouchListener { v, event -> true }
        mWebView?.setOnClickListener { }
        mWebView?.setOnTouchListener { v, event -> true }
        // Refresh reruns initData in full: it rereads the connection store and repeats the lookup,
        // and its results overwrite the views again.
        ivRefresh?.setOnClickListener { v: View? -> initData() }
        llback?.setOnClickListener { v: View? -> finish() }
        // The ad slot is hidden up front when both local ad queues are empty or ads are turned
        // off; a missing "ad_can_show" key counts as true, so ads are shown by default.
        val vpn_settings = MMKV.mmkvWithID("vpn_settings")
        val adCanShow = vpn_settings.decodeBool("ad_can_show", true)
        if ((adsList.adLocalAdsListNaAdMob.isEmpty() && adsList.adLocalAdsListNaFB.isEmpty()) || !adCanShow) {
            if (skeletonScreen != null) {
                skeletonScreen!!.hide()
            }
            if (adView != null) {
                adView!!.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the slot for users with ads turned off or for subscribed users; otherwise it resets
     * the repository's native request index and asks AdLoadManager for a LOCALAD native ad. The
     * result arrives later through adLoadListener, which calls showNativeAd again.
     */
    private fun loadAd(){
        val vpn_settings = MMKV.mmkvWithID("vpn_settings")
        val adCanShow = vpn_settings.decodeBool("ad_can_show", true)
        if(!adCanShow || AdsCacheData.subUSER){
            if (skeletonScreen != null) {
                skeletonScreen!!.hide()
            }
            if (adView != null) {
                adView!!.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
            return
        }
        adsRepository?.resetRequestIndexNa()
        adLoadManager.loadAd(AdsCacheData.Position.LOCALAD,AdsCacheData.AdType.NATIVEAD,this)
    }
    /**
     * Evicts from AdsMemoryCache every id held in either local queue. The queues themselves are
     * left as they are, and the isEmpty checks only decide whether each loop runs.
     */
    private fun destroyAds(){
        var hasAdmobAds = false
        var hasFacebookAds = false
        if (!adsList.adLocalAdsListNaAdMob.isEmpty()) {
            hasAdmobAds = true
        }
        if (!adsList.adLocalAdsListNaFB.isEmpty()) {
            hasFacebookAds = true
        }
        if (hasAdmobAds) {
            LogUtils.d("ADS_MEM_TEST","进入销毁流程")
            for(ads in adsList.adLocalAdsListNaAdMob){
                AdsMemoryCache.remove(ads.adsId)
            }

        }
        if (hasFacebookAds) {
            LogUtils.d("ADS_MEM_TEST","进入销毁流程")
            for(ads in adsList.adLocalAdsListNaFB){
                AdsMemoryCache.remove(ads.adsId)
            }
        }
    }

    /**
     * Looks only at the first entry of each queue. AdMob entry with a cached ad: AdMob template.
     * Otherwise, Facebook entry with a cached ad: Facebook layout. A non-empty queue whose cached
     * ad is missing: loadAd. Both queues empty: slot hidden. Example: the AdMob queue holds an id
     * whose cache entry is gone and the Facebook queue is empty, so loadAd runs.
     */
    private fun showNativeAd(){
        val vpn_settings = MMKV.mmkvWithID("vpn_settings")
        val adCanShow = vpn_settings.decodeBool("ad_can_show", true)
        if(!adCanShow || AdsCacheData.subUSER){
            return
        }
        // Replaces the repository set in initProvide; loadAd's index reset then goes through this
        // instance.
        adsRepository = AdsRepository.getInstance(this)
        var hasAdmobAds = false
        var hasFacebookAds = false
        if (!adsList.adLocalAdsListNaAdMob.isEmpty()) {
            hasAdmobAds = true
        }
        if (!adsList.adLocalAdsListNaFB.isEmpty()) {
            hasFacebookAds = true
        }
        if (!hasAdmobAds && !hasFacebookAds) {
            //隐藏骨架屏
            if (skeletonScreen != null) {
                skeletonScreen!!.hide()
            }
            if (adView != null) {
                adView!!.visibility = View.GONE
                adViewGroup?.visibility = View.GONE
            }
        }

        if(hasAdmobAds){
            val localAdsListAdmob =adsList.adLocalAdsListNaAdMob[0]
            val requestIdAdmob = localAdsListAdmob.adsId
            LogUtils.d("ADS_CRA_","准备展示")
            value = AdsMemoryCache.get(requestIdAdmob)
            val mAdmobNativeAd = value?.mMyNativeAD?.adMobNativeAd
            // A null here means the id had no cache entry or the entry held no AdMob ad, so the
            // Facebook queue is tried next.
            if(mAdmobNativeAd != null){
                adView?.visibility = View.VISIBLE
                adViewGroup?.visibility = View.VISIBLE
                // Only one of the two ad containers is visible at a time; the AdMob template is
                // shown and the Facebook layout is hidden.
                nativeAdLayout?.visibility =View.GONE
                adMobNativeAdView?.visibility = View.VISIBLE
                LogUtils.d("ADS_CRA_","进入Admob原生流程")
                val myNativeAD:UnifiedNativeAd? = value?.mMyNativeAD?.adMobNativeAd
                val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
                styles.setAdType(5)
                adMobNativeAdView?.setStyles(styles)
                adMobNativeAdView?.setNativeAd(myNativeAD)
                //隐藏骨架屏
                if (skeletonScreen != null) {
                    skeletonScreen!!.hide()
                }
            }else{
                if(hasFacebookAds){
                    val localAdsListFB =adsList.adLocalAdsListNaFB[0]
                    val requestIdFB = localAdsListFB.adsId
                    LogUtils.d("ADS_CRA_","准备展示")
                    value = AdsMemoryCache.get(requestIdFB)
                    val mNativeAd = value?.mMyNativeAD?.fbNativeAd
                    if(mNativeAd != null){
                        adView?.visibility = View.VISIBLE
                        adViewGroup?.visibility = View.VISIBLE
                        // Mirror of the AdMob branch: the Facebook layout is shown and the AdMob
                        // template is hidden.
                        nativeAdLayout?.visibility =View.VISIBLE
                        adMobNativeAdView?.visibility = View.GONE
                        LogUtils.d("ADS_CRA_","进入原生FB流程")
                        val myNativeAD:NativeAd? = value?.mMyNativeAD?.fbNativeAd
                        if (myNativeAD != null) {
                            this.inflateAd(myNativeAD,nativeAdLayout)
                        }
                        //隐藏骨架屏
                        if (skeletonScreen != null) {
                            skeletonScreen!!.hide()
                        }
                    }else{
                        // The Facebook queue had an entry but no ready ad, so a fresh load is
                        // requested.
                        loadAd()
                    }
                }else{
                    loadAd()
                }
            }
        }else{
            // Same Facebook path as above, reached when the AdMob queue is empty.
            if(hasFacebookAds){
                val localAdsListFB =adsList.adLocalAdsListNaFB[0]
                val requestIdFB = localAdsListFB.adsId
                LogUtils.d("ADS_CRA_","准备展示")
                value = AdsMemoryCache.get(requestIdFB)
                val mNativeAd = value?.mMyNativeAD?.fbNativeAd
                if(mNativeAd != null){
                    adView?.visibility = View.VISIBLE
                    adViewGroup?.visibility = View.VISIBLE
                    nativeAdLayout?.visibility =View.VISIBLE
                    adMobNativeAdView?.visibility = View.GONE
                    val myNativeAD:NativeAd? = value?.mMyNativeAD?.fbNativeAd
                    LogUtils.d("ADS_CRA_","进入原生FB流程")
                    if (myNativeAD != null) {
                        this.inflateAd(myNativeAD,nativeAdLayout)
                    }
                    //隐藏骨架屏
                    if (skeletonScreen != null) {
                        skeletonScreen!!.hide()
                    }
                }else{
                    loadAd()
                }
            }else{
                //隐藏骨架屏
                if (skeletonScreen != null) {
                    skeletonScreen!!.hide()
                }
                if (adView != null) {
                    adView!!.visibility = View.GONE
                    adViewGroup?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Fills the Facebook native layout from the ad's metadata. Any child view missing from adView
     * yields null, which the safe calls and the clickable-view checks skip. Registration uses the
     * nativeAdLayout field rather than the adView parameter; showNativeAd passes that same field,
     * so both refer to one container.
     */
    private fun inflateAd(nativeAd: NativeAd, adView: View?) {
        // Create native UI using the ad metadata.
        val nativeAdIcon = adView?.findViewById<com.facebook.ads.MediaView>(R.id.native_ad_icon)
        val nativeAdTitle = adView?.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView?.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView?.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView?.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView?.findViewById<Button>(R.id.native_ad_call_to_action)

        // Kept as a field because registerViewForInteraction below reads it through
        // this.nativeAdMedia.
        this.nativeAdMedia = adView?.findViewById<com.facebook.ads.MediaView>(R.id.native_ad_media)

// Set the Text.
        nativeAdSocialContext?.text = nativeAd.adSocialContext
        nativeAdCallToAction?.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction?.text = nativeAd.adCallToAction
        nativeAdTitle?.text = nativeAd.advertiserName
        nativeAdBody?.text = nativeAd.adBodyText
        // Fixed label, not taken from the ad.
        sponsoredLabel?.text = "Sponsored"

// Create a list of clickable views
        val clickableViews = ArrayList<View>()
        if (nativeAdIcon != null) {
            clickableViews.add(nativeAdIcon)
        }
        if (nativeAdMedia != null) {
            clickableViews.add(this.nativeAdMedia!!)
        }
        if (nativeAdCallToAction != null) {
            clickableViews.add(nativeAdCallToAction)
        }

// Register the clickable views for interaction.
        nativeAd.registerViewForInteraction(
                this.nativeAdLayout,
                this.nativeAdMedia,
                nativeAdIcon,
                clickableViews
        )
        // Tags each component with its role for the Facebook SDK, after registration has bound the
        // clickable views.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON)

        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE)

        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY)

        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT)

        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION)

        hasAds = true

    }

    private fun loadIcon(imageView: ImageView?, assetsName: String?) {
        if (assetsName == null) {
            return
        }
        if (imageView?.getTag() != null) {
            val tag = imageView.getTag() as String
            if (tag == assetsName) {
                return
            }
        }
        // The tag is set before loading starts, so a repeated call with the same name during a
        // slow load is skipped.
        imageView?.setTag(assetsName)
        if (assetsName.contains("http")) {
            if(imageView != null){
                // Glide shows the app logo as the error drawable when the URL fails to load.
                GlideApp.with(this).load(assetsName).error(R.drawable.ic_logo_app)
                        .transform(
                                GlideRoundTransform(
                                        this,
                                        8,
                                        0,
                                        1,
                                        getResources().getColor(R.color.gnt_gray),
                                        15
                                )
                        )
                        .into(imageView)
            }
        } else {
            val lowAssetsName = assetsName.lowercase(Locale.getDefault())
            val image = getAssetsImage(lowAssetsName)
            // A missing or unreadable asset returns null; nothing is loaded and the view keeps its
            // previous image.
            if (image != null) {
                if(imageView != null){
                    GlideApp.with(this).load(image).error(R.drawable.ic_logo_app)
                            .transform(
                                    GlideRoundTransform(
                                            this,
                                            8,
                                            0,
                                            1,
                                            getResources().getColor(R.color.gnt_gray),
                                            15
                                    )
                            )
                            .into(imageView)
                }
            }
        }
    }

    private fun getAssetsImage(country: String): Bitmap? {
        var image: Bitmap? = null
        try {
            val `is` = assets.open("flags/$country@3x.png")
            image = BitmapFactory.decodeStream(`is`)
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image
    }
    /**
     * destroyAds evicts this screen's ids from the memory cache, the listener is removed so no
     * later load calls showNativeAd on a finished activity, and the WebView is destroyed if it was
     * ever created.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyAds()
        AdsStatus.removeStateListener(adLoadListener)
        mWebView?.destroy()
    }

    companion object {
        private const val TAG = "ADS_L_"
    }
}
