/*
 * Shows one cached native ad full screen, for the ad position and options passed in the intent
 * extras. onCreate sets the application's splashAdBlock flag, reads the extras and starts the
 * countdown. Each onResume takes the first ad id from that position's list in AdsList and looks it
 * up in AdsMemoryCache. If the ad is missing, invalidated or not loaded, the activity finishes;
 * otherwise loadAd sets up the close or skip control and renders the ad into the layout. onDestroy
 * removes that same cache entry and clears the flag, so each cached ad is shown by at most one
 * activity.
 */
package com.rennonor.vpn.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdView
import com.facebook.ads.NativeAdViewAttributes
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.MessageEvent
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.ui.fragment.SplashFragment
import com.rennonor.vpn.ui.view.customview.CountdownView
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.config.LanguageUtils
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class FBAdActivity : BaseActivity() {
    /**
     * Starts as SPLASHAD and is replaced in initData. It picks the AdsList list used in both
     * onResume and destroyAds.
     */
    private var adPosition: AdsCacheData.Position = AdsCacheData.Position.SPLASHAD
    private var adLevel = 0;
    companion object {
        const val ADACTIVITYCLOSE = "hello_ad_activity_close"
        private const val TAG = "ADS_N_ADC" // 定义 TAG 常量
        private const val COLOR_LIGHT_GRAY = -7301988 // 定义颜色常量
        private const val COLOR_DARK_GRAY = -11643291 // 定义颜色常量
        private const val COLOR_CTA_BLUE_BG = -12549889 // 定义颜色常量
    }
    /**
     * Becomes true only when the style-2 countdown ends; until then a click on ll_skip does
     * nothing.
     */
    var canSkip = false
    /**
     * Read from the intent. When true for a splash ad, onResume posts a MessageEvent.
     */
    private var tomain = false

    val adsRepository = AdsRepository.getInstance(this)

    /**
     * The first entry of each per-position list gives the key into AdsMemoryCache. The same entry
     * is read when loading and when removing.
     */
    val adsList = AdsList.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays true for this activity's whole life; onDestroy resets it to false.
        RennoNorApplication.splashAdBlock = true
        setContentView(R.layout.activity_ad2fb)
        // Must run before onResume, which the lifecycle guarantees, so that adPosition comes from
        // the intent and not the default.
        initData()
        // Started here, but its max time, texts and end listener are set later by initAdButton
        // during onResume.
        findViewById<CountdownView>(R.id.cd_view)?.timeStart();
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the cache lookup repeats each time. A position with no branch
        // here, such as BACKAD, loads nothing and leaves the activity open.
        when(adPosition) {
            AdsCacheData.Position.SPLASHAD -> {
                if (adsList.adSplashAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adSplashAdsListNaFB[0]
                    loadAd(adsInfo.adsId)
                    // Set after loadAd returns, whether the ad was shown or loadAd called finish.
                    SplashFragment.showed = true
                }
                // Only for splash ads. The event carrying true and the application class is posted
                // on every resume while tomain is set and privacyBlock is false.
                if(tomain && RennoNorApplication.privacyBlock == false) {
                    EventBus.getDefault().post(
                        MessageEvent(
                            true,
                            RennoNorApplication::class.java
                        )
                    )
                }
            }
            AdsCacheData.Position.CONNECTAD -> {
                if (adsList.adConnectAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adConnectAdsListNaFB[0]
                    loadAd(adsInfo.adsId)
                }
            }
            AdsCacheData.Position.DISCONNECTAD -> {
                if (adsList.adDisConnectAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adDisConnectAdsListNaFB[0]
                    loadAd(adsInfo.adsId)
                }
            }
            else -> {}
        }
    }

    private fun loadAd(mAdId: String) {
        // Both a missing cache entry and an entry without mMyNativeAD lead to finish below.
        val adsMemoryCache = AdsMemoryCache.get(mAdId)
        LogUtils.d(TAG, "准备展示")
        if (adsMemoryCache?.mMyNativeAD == null) {
            //退出当前广告activity
            LogUtils.d(TAG, "没有广告")
            finish()
            return
        } else {
            LogUtils.d(TAG, "进入原生流程")
        }

        // Only the FB source renders an ad. Any other source leaves the activity open with nothing
        // added to ll_adView.
        when(adsMemoryCache.mMyNativeAD.adSource) {
            AdsCacheData.AdSource.FB -> {
                val fbNativeAd: NativeAd? = adsMemoryCache.mMyNativeAD?.fbNativeAd
                // Defaults apply when the entry gives null: close style 0 (big close icon) and
                // button style 2 (theme-colored button).
                val adCloseButtonStyle = adsMemoryCache.mMyNativeAD?.closeButtonStatus ?: 0;
                val adButtonStyle = adsMemoryCache.mMyNativeAD?.adButtonStatus ?: 2;

                // Runs before the validity check, so the controls are set up even when the next
                // step finishes the activity.
                initAdButton(adCloseButtonStyle)
                // The ad must be non-null, not invalidated and already loaded; any failure
                // finishes the activity.
                if (fbNativeAd != null && !fbNativeAd.isAdInvalidated() && fbNativeAd.isAdLoaded()) {
                    LogUtils.d(TAG, "展示")
                    // 重载新的广告容器
                    reloadAdContainer(fbNativeAd, adButtonStyle)
                    // 显示广告容器
                    findViewById<FrameLayout>(R.id.fl_ad)?.visibility = View.VISIBLE
                } else {
                    finish()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Renders only into an empty ll_adView. A second resume therefore finds one child already
     * there and adds no duplicate view.
     */
    private fun reloadAdContainer(nativeAd: NativeAd, adButtonStyle: Int) {
        // 检查必要的视图是否存在
        if (findViewById<LinearLayout>(R.id.ll_adView) == null) {
            return
        }

        // 设置广告容器视图
        if (findViewById<LinearLayout>(R.id.ll_adView)?.childCount == 0) {
            // 根据广告按钮样式设置颜色
            val ctaButtonTextColor: Int
            val ctaButtonColor: Int
            // Maps adButtonStatus to colors: 0 gives a white button, 1 a gray button, 2 a
            // theme-colored button, each with white text. For example, 7 falls to the else branch,
            // and both text and button take COLOR_CTA_BLUE_BG.
            when (adButtonStyle) {
                0 -> {
                    // 样式0：白色文字，白色按钮
                    ctaButtonTextColor = resources.getColor(R.color.ad_button_text_color_white)
                    ctaButtonColor = resources.getColor(R.color.ad_button_color_white)
                }

                1 -> {
                    // 样式1：白色文字，灰色按钮
                    ctaButtonTextColor = resources.getColor(R.color.ad_button_text_color_white)
                    ctaButtonColor = resources.getColor(R.color.ad_button_color_gray)
                }

                2 -> {
                    // 样式2：白色文字，主题色按钮
                    ctaButtonTextColor = resources.getColor(R.color.ad_button_text_color_white)
                    ctaButtonColor = resources.getColor(R.color.ad_button_text_color_theme)
                }

                else -> {
                    // 默认使用蓝色按钮
                    ctaButtonTextColor = COLOR_CTA_BLUE_BG
                    ctaButtonColor = COLOR_CTA_BLUE_BG
                }
            }

            // 设置广告样式属性
            val viewAttributes = NativeAdViewAttributes()
                .setBackgroundColor(Color.WHITE)
                .setTitleTextColor(COLOR_DARK_GRAY)
                .setDescriptionTextColor(COLOR_LIGHT_GRAY)
                .setButtonBorderColor(ctaButtonTextColor)
                .setButtonTextColor(ctaButtonTextColor)
                .setButtonColor(ctaButtonColor)

            // 渲染广告视图
            val adView = NativeAdView.render(this, nativeAd, viewAttributes)

            // 将广告视图添加到容器中
            findViewById<LinearLayout>(R.id.ll_adView)?.addView(adView)
        }

    }

    private fun initData() {
        // The extra must be present. A missing value is null, and casting it to the non-null
        // Position type throws.
        adPosition = intent.getSerializableExtra(AdsCacheData.EXTRA_AD_TYPE) as AdsCacheData.Position
        adLevel = intent.getIntExtra(AdsCacheData.EXTRA_AD_LEVEL, 0)
        tomain = intent.getBooleanExtra(AdsCacheData.EXTRA_AD_TOMAIN, false)
    }

    /**
     * Style 2 shows a 5-second countdown and allows skipping only after it ends. Style 1 shows the
     * small close icon, and any other value the big one; both close on the first click.
     */
    private fun initAdButton(style: Int) {
        if(style == 2) {
            findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.GRAY)
            val setLocale = LanguageUtils.getSetLocale(this)
            // Chinese locales put the skip text after the seconds ("5s " + skip), while others put
            // it before ("skip 5s"). On end, both replace the text with the skip-button string.
            if (Locale.CHINESE.language == setLocale.language) {
                findViewById<CountdownView>(R.id.cd_view)
                    ?.setMaxTime(5) // 设置倒计时时间
                    ?.setBgCorner(0) // 设置圆角
                    ?.setBgStyle(CountdownView.BgStyle.FILL) // 设置样式(填充和根据时间动态表示)
                    ?.setLeftStr("") // 设置左边固定文字
                    ?.setRightStr("s "+ getString(R.string.string_ads_skip)) // 设置右边固定文字
                    ?.setEndListener(object : CountdownView.CountdownEndListener {
                        override fun countdownEnd() {
                            findViewById<CountdownView>(R.id.cd_view)?.text = getString(R.string.string_ads_skip_btn);
                            // Unlocks the ll_skip click handler set below.
                            canSkip = true
                        }
                    })
            } else {
                findViewById<CountdownView>(R.id.cd_view)?.let { countdownView ->
                    countdownView
                        .setMaxTime(5) // 设置倒计时时间
                        ?.setBgCorner(0) // 设置圆角
                        ?.setBgStyle(CountdownView.BgStyle.FILL) // 设置样式(填充和根据时间动态表示)
                        ?.setLeftStr(getString(R.string.string_ads_skip)) // 设置左边固定文字
                        ?.setRightStr("s") // 设置右边固定文字
                        ?.setEndListener(object : CountdownView.CountdownEndListener {
                            override fun countdownEnd() {
                                countdownView.setText(getString(R.string.string_ads_skip_btn));
                                canSkip = true
                            }
                        })
                }
            }
            // Shown only in style 2; the other styles hide it and show iv_ad_close instead.
            findViewById<CountdownView>(R.id.cd_view)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // Clicks before the countdown ends are ignored, so the user must wait the full
                    // 5 seconds.
                    if(canSkip) {
                        finish()
                    }
                }
            })
        } else if (style == 1) {
            findViewById<CountdownView>(R.id.cd_view)?.visibility =  View.GONE
            findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close)
            findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        } else {
            findViewById<CountdownView>(R.id.cd_view)?.visibility =  View.GONE
            findViewById<ImageView>(R.id.iv_ad_close)?.setImageResource(R.drawable.ic_ad_close_big)
            findViewById<ImageView>(R.id.iv_ad_close)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_skip)?.setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll_skip)?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
    }

    /**
     * Frees the cache entry before super.onDestroy. Clearing splashAdBlock here pairs with setting
     * it in onCreate.
     */
    override fun onDestroy() {
        destroyAds()
        RennoNorApplication.splashAdBlock = false
        super.onDestroy()
    }

    /**
     * Removes the first entry of the position's list. BACKAD is handled here even though onResume
     * never loads it. An empty list removes nothing.
     */
    private fun destroyAds() {
        when(adPosition){
            AdsCacheData.Position.SPLASHAD -> {
                if (adsList.adSplashAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adSplashAdsListNaFB[0]
                    AdsMemoryCache.remove(adsInfo.adsId)
                }
            }
            AdsCacheData.Position.CONNECTAD -> {
                if (adsList.adConnectAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adConnectAdsListNaFB[0]
                    AdsMemoryCache.remove(adsInfo.adsId)
                }
            }
            AdsCacheData.Position.DISCONNECTAD -> {
                if (adsList.adDisConnectAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adDisConnectAdsListNaFB[0]
                    AdsMemoryCache.remove(adsInfo.adsId)
                }
            }
            AdsCacheData.Position.BACKAD -> {
                if (adsList.adBackAdsListNaFB.isNotEmpty()) {
                    val adsInfo = adsList.adBackAdsListNaFB[0]
                    AdsMemoryCache.remove(adsInfo.adsId)
                }
            }
            else -> {}
        }
    }
}
