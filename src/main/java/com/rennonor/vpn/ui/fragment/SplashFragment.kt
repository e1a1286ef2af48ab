/*
 * Runs the splash screen: it checks the network, uploads info, loads app config, plays a Lottie
 * animation, tries to show a splash ad, and then navigates to mainFragment. Ad callbacks,
 * animation end and EventBus events all post the messages SHOW and TOMAIN to mhandler, which shows
 * the ad or navigates. A 6 s CountDownTimer navigates instead if nothing else has. The companion
 * flags timeOut and toMainTag let the timer path and the TOMAIN path each navigate once, and
 * onCreate resets both. EventBus registration runs from onCreate to onDestroy.
 */
package com.rennonor.vpn.ui.fragment

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.api.onInitAppConfigFinish
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.dao.MessageEvent
import com.rennonor.vpn.ui.activity.FBAdActivity
import com.rennonor.vpn.ui.activity.MainActivity
import com.rennonor.vpn.ui.activity.PrivacyActivity
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppConfiguration
import com.rennonor.vpn.utils.display.StatusBarUtil
import com.rennonor.vpn.viewmodel.CustomViewModelProvider
import com.rennonor.vpn.viewmodel.model.SplashModel
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashFragment : BaseFragment() {

    /**
     * These flags are static, so every SplashFragment instance shares them. showed is read by
     * onAdLoad and onAdClose to decide whether to schedule SHOW or preload again.
     */
    companion object {
        var timeOut = true
        var toMainTag = true
        var showed: Boolean = false

        fun newInstance() = SplashFragment()
        const val SPLASH_BROADCAST = "free_splash_broadcast"
        const val SPLASH_CLOSE = "free_splash_close"
    }

    /**
     * This field is copied once at construction. The handler and the animation listener read
     * AppConfiguration.isNewUser directly, not this field.
     */
    var isNewUser : Boolean = AppConfiguration.isNewUser
    /**
     * These are the message codes that mhandler switches on.
     */
    val TOMAIN: Int = 32
    val FINISH: Int = 33
    val SHOW: Int = 35
    private lateinit var navController: NavController

    /**
     * When ad config arrives, loading of the splash ad starts. The context check skips the load
     * once the fragment is detached, because the model's provider calls requireActivity.
     */
    override fun onAdConfigReady() {
        super.onAdConfigReady()

        LogUtils.d("ADS_CONFIG", "从服务器获取广告配置成功--SPL")
        if (context != null) {
            splashModel.loadAd()
        }

    }

    private var canShowAd: Boolean = true

    private val adsList = AdsList.getInstance()

    override fun onAdLoad(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        super.onAdLoad(position, type, adSource)
        if (position == AdsCacheData.Position.SPLASHAD) {
            LogUtils.d("ADS_LOAD_", "-----loaded----$position")
            // Clearing every pending message first means the latest load replaces an earlier
            // queued SHOW or TOMAIN. The ad is then shown 500 ms later.
            if (!RennoNorApplication.splashAdBlock && !showed) {
                mhandler?.removeCallbacksAndMessages(null)
                mhandler?.sendEmptyMessageDelayed(SHOW, 500)
            }
        }
    }

    override fun onAdShow(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        super.onAdShow(position, type, adSource)
        if (position == AdsCacheData.Position.SPLASHAD) {
            LogUtils.d("ADS_LOAD_", "-----show----$position")
            // With canShowAd false, a later SHOW goes straight to TOMAIN instead of showing a
            // second ad. TOMAIN is sent at once, so navigation happens behind the ad on screen.
            canShowAd = false
            mhandler?.removeCallbacksAndMessages(null)
            mhandler?.sendEmptyMessage(TOMAIN)
        }
    }

    override fun onAdClose(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        super.onAdClose(position, type, adSource)
        //预加载下一个广告
        if (position == AdsCacheData.Position.SPLASHAD && showed) {
            // After a shown splash ad closes, the next one is preloaded and showAd is allowed to
            // display again.
            LogUtils.d("ADS_LOAD_", "-----close----$position")
            if (context != null) {
                splashModel.loadAd()
            }
            canShowAd = true
        }
    }

    override fun onAdFailed(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        super.onAdFailed(position, type, adSource)
        LogUtils.d("ADS_LOAD_", "-----failed----$position---$adSource")
        if (position == AdsCacheData.Position.SPLASHAD) {
            //广告失败
            if (adSource == AdsCacheData.AdSource.FB) {
                // Only FB failures fall back to TOMAIN after 500 ms. Failures from other sources
                // leave the queue alone, so the 6 s timer remains the fallback.
                mhandler?.removeCallbacksAndMessages(null)
                mhandler?.sendEmptyMessageDelayed(TOMAIN, 500)
            }
        }
    }

    /**
     * The model is scoped to this fragment but built from the host activity. Its first access is
     * in onCreate.
     */
    private val splashModel: SplashModel by viewModels {
        CustomViewModelProvider.providerSplashModel(
            requireActivity()
        )
    }

    private var getConfigFailed = false

    /**
     * After 6000 ms this navigates unless TOMAIN has already cancelled it. The 1000 ms ticks do
     * nothing.
     */
    private val timeOutTimer = object : CountDownTimer(6000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // With no connection the timer does nothing. If context is null, the let returns null,
            // and null == false is false, so the else branch still runs.
            if (context?.let { Utils.hasInternetConnection(it) } == false) {

            } else {
                // The auto_connect key is put in the bundle only when the "vpn_settings"
                // preference is true (its default is false). Otherwise mainFragment receives no
                // such key.
                val mmkv = MMKV.mmkvWithID("vpn_settings")
                val allowAutoConnect = mmkv.decodeBool("allow_auto_connect", false)
                val bundle = Bundle()
                if (allowAutoConnect) {
                    bundle.putBoolean("auto_connect", true)
                }
                // Only the first path that finds timeOut true navigates. onCreate and
                // onEventMessage set it back to true.
                if (timeOut) {
                    timeOut = false
                    navController = findNavController()
                    // launchSingleTop keeps a second mainFragment from being stacked if one is
                    // already on top.
                    navController?.navigate(
                        R.id.mainFragment, bundle, NavOptions.Builder().setLaunchSingleTop(true).build()
                    )
                }
            }
        }
    }

    /**
     * The handler uses the looper of the thread that constructs the fragment.
     */
    val mhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                TOMAIN -> {
                    // Clearing the queue stops a SHOW that is still queued from firing after
                    // navigation has started.
                    removeCallbacksAndMessages(null)
                    if (!AppConfiguration.isNewUser) {
                        // Setting splashAdBlock makes later onAdLoad calls stop scheduling SHOW.
                        RennoNorApplication.splashAdBlock = true
                    val mmkv = MMKV.mmkvWithID("vpn_settings")
                    val allowAutoConnect = mmkv.decodeBool("allow_auto_connect", false)
                        val bundle = Bundle()
                        if (allowAutoConnect) {
                            bundle.putBoolean("auto_connect", true)
                        }
                        // The navigation error is swallowed because this message can arrive after
                        // the fragment has left the graph. The 6 s fallback is cancelled, so it
                        // does not navigate a second time.
                        if (toMainTag) {
                            toMainTag = false
                            timeOutTimer.cancel()
                            try {
                                navController?.navigate(
                                    R.id.mainFragment,
                                    bundle,
                                    NavOptions.Builder().setLaunchSingleTop(true).build()
                                )
                            } catch (e: Exception) {
                            }
                        }
                    } else if (AppConfiguration.isNewUser) {
                        // TOMAIN never navigates while AppConfiguration.isNewUser is true.
                        if (RennoNorApplication.privacyBlock) {
                        } else {
                            Utils.hasInternetConnection(RennoNorApplication.applicationContext)
                        }
                    }
                }

                FINISH -> {
                }

                SHOW -> {
                    showSplashAd()
                }
            }
        }
    }

    /**
     * Registering here pairs with unregistering in onDestroy. Resetting both static flags lets
     * this instance navigate even if an earlier splash used them up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A model kept across a recreation still holds the activity it was made with.
        splashModel.context = requireActivity()
        EventBus.getDefault().register(this)
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        // canShowAd starts from the "ad_can_show" preference and defaults to true.
        canShowAd = mmkv.decodeBool("ad_can_show", true)
        timeOut = true
        toMainTag = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.splash_fragment_new, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!Utils.hasInternetConnection(RennoNorApplication.applicationContext)) {
            activity?.let { splashModel.showErrorDialog(it as MainActivity) }
            return
        }
        // TOMAIN navigates with the controller captured here.
        navController = findNavController()
        if (!Utils.hasInternetConnection(RennoNorApplication.applicationContext)) {
            activity?.let { splashModel.showErrorDialog(it as MainActivity) }
            return
        }

        splashModel.uploadInfo()

        // SUCCESS posts a MessageEvent tagged with this class. ERROR drops queued messages and
        // shows the error dialog, but the 6 s timer keeps running.
        splashModel.initAppConfig(object : onInitAppConfigFinish {
            override fun onFinish(statue: onInitAppConfigFinish.STATUS) {
                when (statue) {
                    onInitAppConfigFinish.STATUS.SUCCESS -> {
                        EventBus.getDefault().post(MessageEvent(true, SplashFragment::class.java))
                    }
                    onInitAppConfigFinish.STATUS.ERROR -> {
                        mhandler?.removeCallbacksAndMessages(null)
                        activity?.let { splashModel.showErrorDialog(it as MainActivity) }

                    }
                    else -> {

                    }
                }
            }
        })
        // The timer starts before the config result arrives, so it bounds the whole splash.
        timeOutTimer.start()

        // A speed of 0.8 plays the animation at 80% of its normal rate, which makes the splash
        // last longer.
        view!!.findViewById<LottieAnimationView>(R.id.animation_view)?.speed = 0.8f

        view!!.findViewById<LottieAnimationView>(R.id.animation_view)?.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // The end of the animation starts the next step. Returning users get SHOW after
                // 500 ms, and new users are sent to PrivacyActivity. Their flow resumes in
                // onEventMessage.
                override fun onAnimationEnd(animation: Animator) {
                    if (!AppConfiguration.isNewUser) {
                        mhandler?.sendEmptyMessageDelayed(SHOW, 500)
                    } else {
                        context?.let {
                            startActivity(Intent(it, PrivacyActivity::class.java))
                        }

                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
    }

    /**
     * Both branches set the same bar colour. They differ only in dark or light status bar icons,
     * chosen from the stored dark_mode value, and any exception is printed.
     */
    private fun setBarColor() {
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val darkMode = mmkv.decodeInt("dark_mode", AppCompatDelegate.MODE_NIGHT_NO)
        try {
            if (darkMode == AppCompatDelegate.MODE_NIGHT_YES) {
                activity?.window?.statusBarColor = resources.getColor(R.color.colorBackground)
                activity?.let { StatusBarUtil.setStatusBarDarkMode(it, 3) }
            } else {
                activity?.window?.statusBarColor = resources.getColor(R.color.colorBackground)
                activity?.let { StatusBarUtil.setStatusBarLightMode(it, 3) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSplashAd() {
        showAd()
    }

    private fun showAd() {
        // Subscribed users, or a state where an ad has just been shown, skip the ad and go to
        // TOMAIN.
        if (AdsCacheData.subUSER || !canShowAd) {
            mhandler?.removeCallbacksAndMessages(null)
            mhandler?.sendEmptyMessage(TOMAIN)
        } else {
            if (context != null) {
                // The model gets this fragment so that the outcome comes back through onAdShow or
                // onAdFailed.
                splashModel.showAd(this)
            }
        }
    }

    /**
     * Both subscribers receive every MessageEvent, and each filters it by the class passed to
     * getBooleanMessage. The PrivacyActivity event restarts the 6 s timer with timeOut re-armed,
     * then schedules SHOW after 500 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(messageEvent: MessageEvent) {
        if (messageEvent.getBooleanMessage(PrivacyActivity::class.java)) {
            isNewUser = false
            if (context != null) {
                timeOutTimer?.cancel()
                timeOut = true
                timeOutTimer?.start()
                mhandler?.removeCallbacksAndMessages(null)
                mhandler?.sendEmptyMessageDelayed(SHOW, 500)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseMessage(messageEvent: MessageEvent) {
        // Closing a full-screen ad activity (FB or AdMob) re-arms toMainTag so TOMAIN can navigate
        // even if an earlier attempt consumed the flag.
        if (messageEvent.getBooleanMessage(RennoNorApplication::class.java)) {
            // canShowAd is also re-armed, so a later SHOW can display an ad again.
            canShowAd = true
            toMainTag = true
            mhandler?.removeCallbacksAndMessages(null)
            mhandler?.sendEmptyMessage(TOMAIN)
        }
    }

    /**
     * Cancelling the timer stops its navigation from running after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        timeOutTimer.cancel()
    }
}
