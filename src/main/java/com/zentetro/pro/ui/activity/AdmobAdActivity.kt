/*
 * Full-screen activity that shows one cached AdMob native ad for a placement chosen by the
 * launching intent, and closes itself when no ad is available. onCreate reads the intent extras
 * and sets the splash-ad block flag. onResume picks the first id of the placement's list. loadAd
 * takes that ad from AdsMemoryCache, renders it in the template view and sets up the close or skip
 * control through initAdButton. Every close goes through finish, which broadcasts ADACTIVITYCLOSE,
 * and onDestroy drops the shown id from the cache and clears the flag.
 */
package com.zentetro.pro.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MessageEvent
import com.rennonor.vpn.ui.activity.BaseActivity
import com.rennonor.vpn.ui.fragment.SplashFragment
import com.rennonor.vpn.ui.view.adview.NativeTemplateStyle
import com.rennonor.vpn.ui.view.adview.TemplateView
import com.rennonor.vpn.ui.view.customview.CountdownView
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.config.LanguageUtils
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.util.Locale

import org.greenrobot.eventbus.EventBus

class AdmobAdActivity : BaseActivity(){
    companion object {
        /**
         * Broadcast action sent on every finish() call, so other components learn that the ad
         * screen has closed.
         */
        const val ADACTIVITYCLOSE = "hello_ad_activity_close"
        private const val TAG = "ADS_N_ADC"
        private const val COLOR_CTA_BLUE_BG = -12549889
        private const val COLOR_DARK_GRAY = -11643291
        private const val COLOR_LIGHT_GRAY = -7301988
    }
    /**
     * Set from the intent in initData; it picks which ad list onResume shows and which one
     * destroyAds clears.
     */
    private var adPosition: AdsCacheData.Position = AdsCacheData.Position.SPLASHAD
    private var adLevel = 0
    private var tomain = false
    private var adView: TemplateView? = null

    private var flAd: FrameLayout? = null
    private var adClose: ImageView? = null

    private var llSkip: LinearLayout? = null
    /**
     * Becomes true only when the five-second countdown ends in skip mode; until then the skip area
     * ignores taps.
     */
    var canSkip = false
    private var cdView: CountdownView? = null
    val adsList: AdsList = AdsList.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays set for the life of this screen and is cleared in onDestroy.
        RennoNorApplication.splashAdBlock = true
        setContentView(R.layout.activity_ad)

        //初始化intent传递来的数据
        initData()

        //按钮显示
        val cdView: CountdownView? = findViewById(R.id.cd_view)
        cdView?.timeStart()
    }

    /**
     * Runs on every resume, so the ad lookup and button setup repeat each time the screen returns
     * to the front.
     */
    override fun onResume() {
        super.onResume()

        // Each placement shows only the first id of its AdMob native list; an empty list closes
        // the screen, as no ad can show and back is disabled.
        when (adPosition) {
            AdsCacheData.Position.SPLASHAD -> {
                //开屏广告
                if (!adsList.adSplashAdsListNaAdMob.isEmpty()) {
                    val adsId: String = adsList.adSplashAdsListNaAdMob[0].adsId
                    // Splash ads use template type 0, the same as the back placement; connect uses
                    // 1 and disconnect 2.
                    loadAd(adsId, 0)
                    // loadAd finishes the screen when it had no ad to show.
                    if (!isFinishing) SplashFragment.showed = true
                } else finish()

                // Posted even when the screen has just finished for lack of an ad, so the receiver
                // is notified whenever tomain is set and privacyBlock is off.
                if(tomain && !RennoNorApplication.privacyBlock) {
                    EventBus.getDefault().post(
                        MessageEvent(
                            true,
                            RennoNorApplication::class.java
                        )
                    )
                }
            }
            AdsCacheData.Position.CONNECTAD -> if(!adsList.adConnectAdsListNaAdMob.isEmpty()) {//连接front广告
                val adsId: String = adsList.adConnectAdsListNaAdMob[0].adsId
                loadAd(adsId, 1)
            } else finish()
            AdsCacheData.Position.DISCONNECTAD ->if(!adsList.adDisConnectAdsListNaAdMob.isEmpty()) {//断开front广告
                val adsId: String = adsList.adDisConnectAdsListNaAdMob[0].adsId
                loadAd(adsId, 2)
            } else finish()
            AdsCacheData.Position.BACKAD -> if(!adsList.adBackAdsListNaAdMob.isEmpty()) {//全屏广告
                val adsId: String = adsList.adBackAdsListNaAdMob[0].adsId
                loadAd(adsId, 0)
            } else finish()
            else -> {}
        }
    }

    /**
     * Broadcasts before super.finish, so receivers hear of the close from each path that calls
     * finish, including the no-ad cases.
     */
    override fun finish() {
        val intent: Intent = Intent(ADACTIVITYCLOSE)
        sendBroadcast(intent)
        super.finish()
    }
    private fun loadAd(adsId: String, adType: Int) {
        // A missing cache entry or one without a native ad ends the screen; an entry whose source
        // is not AdMob is left unrendered and the screen stays open.
        val mAds: AdsMemoryCache.Value? = AdsMemoryCache.get(adsId)
        LogUtils.d(TAG,"准备展示")

        //广告展示逻辑
        var mUnifiedNativeAd: UnifiedNativeAd? = null
        if (mAds?.mMyNativeAD != null) {
            LogUtils.d(TAG,"进入原生流程")
            //获取原生广告
            when (mAds.mMyNativeAD!!.adSource) {
                AdsCacheData.AdSource.AdMob -> {
                    mUnifiedNativeAd = if (mAds.mMyNativeAD != null) mAds.mMyNativeAD!!.adMobNativeAd else null

                    // The close style is applied before the ad object is checked, so the buttons
                    // are set even when the ad then turns out null and the screen finishes.
                    val closeButtonStatus: Int = if (mAds.mMyNativeAD != null) mAds.mMyNativeAD!!.closeButtonStatus else 0
                    val adButtonStatus: Int = if (mAds.mMyNativeAD != null) mAds.mMyNativeAD!!.adButtonStatus else 2

                    // 广告按钮处理
                    initAdButton(closeButtonStatus)
                    if (mUnifiedNativeAd != null) {
                        LogUtils.d(TAG,"展示")
                        // Default style plus the placement's adType and the cached ad button
                        // status, set on the template before the ad is bound.
                        val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
                        styles.adType = adType
                        styles.adButtonStyle = adButtonStatus
                        val adView = findViewById<TemplateView>(R.id.ad_template)
                        adView?.setStyles(styles)
                        findViewById<TemplateView>(R.id.ad_template)?.setNativeAd(mUnifiedNativeAd)

                        val flAd = findViewById<FrameLayout>(R.id.fl_ad)
                        flAd?.visibility = View.VISIBLE
                    } else {
                        finish()
                    }
                }
                else -> {}
            }
        } else {
            //没广告
            LogUtils.d(TAG,"没有广告")
            finish()
        }
    }

    override fun onDestroy() {
        // Drops the shown id from the cache so a later screen cannot reuse the same ad object,
        // then lifts the splash block.
        destroyAds()
        RennoNorApplication.splashAdBlock = false
        super.onDestroy()
    }

    private fun destroyAds() {
        // Mirrors the id choice in onResume by taking the first entry of the same placement list;
        // an empty list removes nothing.
        when (adPosition) {
            AdsCacheData.Position.SPLASHAD -> if(!adsList.adSplashAdsListNaAdMob.isEmpty()) {//开屏广告
                AdsMemoryCache.remove(adsList.adSplashAdsListNaAdMob[0].adsId)
            }
            AdsCacheData.Position.CONNECTAD ->if(!adsList.adConnectAdsListNaAdMob.isEmpty()) {//连接front广告
                AdsMemoryCache.remove(adsList.adConnectAdsListNaAdMob[0].adsId)
            }
            AdsCacheData.Position.DISCONNECTAD ->if(!adsList.adDisConnectAdsListNaAdMob.isEmpty()) {//断开front广告
                AdsMemoryCache.remove(adsList.adDisConnectAdsListNaAdMob[0].adsId)
            }
            AdsCacheData.Position.BACKAD -> if(!adsList.adBackAdsListNaAdMob.isEmpty()) {//全屏广告
                AdsMemoryCache.remove(adsList.adBackAdsListNaAdMob[0].adsId)
            }
            else -> {}
        }
    }

    private fun initData() {
        // The type extra must be present and be a Position, otherwise this cast throws and the
        // screen does not open; level and tomain default to 0 and false.
        adPosition = intent.getSerializableExtra(AdsCacheData.EXTRA_AD_TYPE) as AdsCacheData.Position
        adLevel = intent.getIntExtra(AdsCacheData.EXTRA_AD_LEVEL, 0)
        tomain = intent.getBooleanExtra(AdsCacheData.EXTRA_AD_TOMAIN, false)
    }

    /**
     * closeButtonStatus 2 means a timed skip, 1 a small close icon and any other value a big close
     * icon; the last two close on the first tap.
     */
    private fun initAdButton(closeButtonStatus: Int) {
        if (closeButtonStatus == 2) {
            findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.GRAY)
            // Chinese leaves the left string empty and puts "s" and the skip word after the count;
            // other languages put the skip word before the count and "s" after it.
            if (Locale.CHINESE.language == LanguageUtils.getSetLocale(this).language) {
                findViewById<CountdownView>(R.id.cd_view)
                    ?.setMaxTime(5) // 最大计时5秒
                    ?.setBgCorner(0) // 无圆角
                    ?.setBgStyle(CountdownView.BgStyle.FILL)
                    ?.setLeftStr("")
                    ?.setRightStr("s " + getString(R.string.string_ads_skip))
                    ?.setEndListener(object : CountdownView.CountdownEndListener {
                        // When the five seconds run out, the label switches to the skip button
                        // text and taps start to close the screen.
                        override fun countdownEnd() {
                            findViewById<CountdownView>(R.id.cd_view)?.setText(getString(R.string.string_ads_skip_btn))
                            canSkip = true
                        }
                    })
            } else {
                findViewById<CountdownView>(R.id.cd_view)?.let {
                    it.setMaxTime(5) // 最大计时5秒
                        .setBgCorner(0) // 无圆角
                        .setBgStyle(CountdownView.BgStyle.FILL)
                        .setLeftStr(getString(R.string.string_ads_skip))
                        .setRightStr("s")
                        .setEndListener(object : CountdownView.CountdownEndListener {
                            override fun countdownEnd() {
                                it.setText(getString(R.string.string_ads_skip_btn))
                                canSkip = true
                            }
                        })
                }
            }
            findViewById<CountdownView>(R.id.cd_view)?.visibility = View.VISIBLE

            // Taps before the countdown ends do nothing and back is disabled, so the user waits
            // the full five seconds.
            findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (canSkip) {
                        finish()
                    }
                }
            })
        } else if (closeButtonStatus == 1) {
            findViewById<CountdownView>(R.id.cd_view)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close)
            findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        } else {
            findViewById<CountdownView>(R.id.cd_view)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close_big)
            findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)

            findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })
        }
    }

    /**
     * Left empty so the back key never closes the ad; only the close or skip area, or a missing
     * ad, ends the screen.
     */
    override fun onBackPressed() {
        //禁用返回键
    }
}
