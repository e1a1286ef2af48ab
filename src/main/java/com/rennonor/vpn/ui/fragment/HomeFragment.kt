package com.rennonor.vpn.ui.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.facebook.ads.NativeAdViewAttributes
import com.facebook.ads.NativeBannerAdView
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.api.BackHandledInterface
import com.rennonor.vpn.api.onDecodeFileFinish
import com.rennonor.vpn.api.onUpDateConnectStatus
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.dao.MessageEvent
import com.rennonor.vpn.databinding.HomeFragmentBinding
import com.rennonor.vpn.ui.activity.AboutActivity
import com.rennonor.vpn.ui.activity.ChooseActivity
import com.rennonor.vpn.ui.activity.FBAdActivity
import com.rennonor.vpn.ui.activity.FeedBackActivity
import com.rennonor.vpn.ui.activity.LanguageActivity
import com.rennonor.vpn.ui.activity.LocalsActivity
import com.rennonor.vpn.ui.activity.MainActivity
import com.rennonor.vpn.ui.activity.SettingsActivity
import com.rennonor.vpn.ui.activity.SubActivity
import com.rennonor.vpn.ui.activity.WebActivity
import com.rennonor.vpn.ui.view.adview.MyLLAddViewOnLayoutView
import com.rennonor.vpn.ui.view.adview.NativeTemplateStyle
import com.rennonor.vpn.ui.view.adview.TemplateView
import com.rennonor.vpn.ui.view.customview.UBFullScreenNavigationView
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.LanguageUtils
import com.rennonor.vpn.utils.data.GlobalContent
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys
import com.rennonor.vpn.viewmodel.CustomViewModelProvider
import com.rennonor.vpn.viewmodel.model.HomeModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.ui.VpnProfileControlActivity

import per.goweii.anylayer.AnyLayer

/**
 * BaseFragment delivers the ad callbacks overridden near the end of this class. The receiver, the
 * EventBus subscription and both service bindings are set up while the view is created, and
 * onDestroy releases them.
 */
class HomeFragment : BaseFragment() {
    /**
     * OpenVPN profile built from the last config in startVPNByOP and reloaded by name in
     * stopVPNByOP; reading it before either has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vp: VpnProfile
    /**
     * ProfileManager singleton; it is fetched again with getInstance before every use rather than
     * cached once.
     */
    lateinit var pm: ProfileManager
    /**
     * Internal OpenVPN service interface, set by mConnection once the bind completes and cleared
     * on disconnect; stopVPNByOP takes a different stop path depending on whether it is null.
     */
    var mService: IOpenVPNServiceInternal? = null
    private var mBackHandledInterface: BackHandledInterface? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * strongSwan state service from the local binder; stays null until mServiceConnection fires,
     * and stopVPNBySW then skips the disconnect call.
     */
    private var mServiceSW: VpnStateService? = null
    /**
     * Set to true when the 30-second timer expires without a connection, and set back to false
     * once the status report for an incomplete IKEv2 config finishes.
     */
    var connectFailed = false
    /**
     * Binding for the strongSwan VpnStateService made in initCore; on connect it registers
     * homeModel as a state listener and hands the service instance to the model.
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mServiceSW = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast to VpnStateService.LocalBinder only holds for a service bound in the same
            // process; any other binder type throws ClassCastException here.
            mServiceSW = (service as VpnStateService.LocalBinder).service
            mServiceSW?.registerListener(homeModel)
            mServiceSW?.let { homeModel.setSWServiceInstance(it) }
        }
    }

    /**
     * Binding for the OpenVPN service; initCore binds it once, and startVPNByOP binds it again
     * before every OpenVPN start.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Stub.asInterface wraps the raw binder so that stopVPNByOP can call stopVPN(true)
            // through it.
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mService = null
        }

    }

    /**
     * Created anew in every onCreateView and unregistered in onDestroy.
     */
    private lateinit var msgReceiver: MsgReceiver
    private var animTop: ObjectAnimator? = null
    private var animBottom: ObjectAnimator? = null
    /**
     * Once an ad view has been placed, this flag makes showBannerAd return without changes until
     * onDestroy resets it, so a second ad is never stacked into the containers.
     */
    private var bannerAdShowed = false
    /**
     * Set only by the amiDefault, amiConnect and amiConnected helpers and by the end listener in
     * initAmi.
     */
    private var index = 1
    //index : 动画播放的状态(1断开中,2,连接中,3连接播放完成,4已连接,5已连接播放完成)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement BackHandledInterface, or this cast throws
        // ClassCastException. The two SplashFragment static flags are cleared as soon as the home
        // screen attaches.
        mBackHandledInterface = activity as BackHandledInterface
        SplashFragment.timeOut = false
        SplashFragment.toMainTag = false
    }

    override fun onStart() {
        super.onStart()
        // Repeated on every start rather than once in onAttach, so the activity's selected
        // fragment is set back to this one each time it becomes visible again.
        mBackHandledInterface?.setSelectedFragment(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A model kept across a recreation still holds the activity it was made with.
        homeModel.context = requireActivity()
        // Requests the standard banner before the view exists; the result comes back through
        // onAdLoad, or through onAdNone or onAdFailed, which fall back to the native banner type.
        homeModel.loadBannerAd(AdsCacheData.AdType.BANNERAD)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app
        // reach it.
        msgReceiver = MsgReceiver()
        // The filter covers the home stop and reset actions, the per-second connect-time tick, the
        // ad activity close action and the system dialog close action.
        val intentFilter = IntentFilter()
        // 添加接收广播的类型
        intentFilter.addAction(MAIN_BROADCAST)
        intentFilter.addAction("fast_pro_connect_time_broadcast")
        intentFilter.addAction(FBAdActivity.ADACTIVITYCLOSE)
        intentFilter.addAction(STOP_VPN)
        // CLOSE_SYSTEM_DIALOGS is the system broadcast whose "reason" extra MsgReceiver checks for
        // "homekey".
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        // 动态注册
        context?.let { ContextCompat.registerReceiver(it, msgReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED) }
        val binding: HomeFragmentBinding = DataBindingUtil.inflate(inflater, R.layout.home_fragment, container, false)
        // The timer must be built before onSubscribeUi and before any stop path, because stopVPN
        // and the stop helpers all call timeOutTimer.cancel() on the lateinit companion field.
        initTimeOutTimer()

        onSubscribeUi(binding)
        // onConnectStatue is called after each change of connection_status throughout this class,
        // and its returned LiveData is observed in onSubscribeUi.
        homeModel.onConnectStatue()
        initAmi()
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the four connection fields after recreation, with "NULL" as the missing-value
        // marker; onResume then calls refreshData, which overwrites them again from MMKV.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString("nodeId", "NULL")
            serverId = savedInstanceState.getString("serverId", "NULL")
            city = savedInstanceState.getString("city", "NULL")
            image = savedInstanceState.getString("image", "NULL")
        }
        // Analytics instance used by the error-reporting catch blocks; each reports device_id plus
        // the exception text prefixed by a short tag such as MA2 or MA16.
        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }

        // Runs in this order because initClick and initProxyButton look up views, and getView()
        // returns the inflated layout only after onCreateView has returned.
        initCore()
        initClick()
        initProxyButton()
        homeModel.syncPeerInfo()
        // Needed for onRefreshData to receive MessageEvents; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this)
        val autoConnect = arguments?.getBoolean("auto_connect", false)
        // Auto-connect runs only when the "auto_connect" argument is true, the activity was not
        // just restarted by setNightMode, and the tunnel is not already connected. Example: after
        // a theme switch, switchNightMode is true, so no connect is scheduled.
        if (autoConnect == true && !RennoNorApplication.switchNightMode && RennoNorApplication.connection_status != GlobalContent.ConnectStatus.CONNECTED) {
            // The 2000 ms delay goes through mHandler, whose AUTOCONNECT branch calls autoConnect
            // and so passes the same network and country checks as a tap.
            mHandler.sendEmptyMessageDelayed(AUTOCONNECT, 2000)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("nodeId", nodeId)
        outState.putString("serverId", serverId)
        outState.putString("city", city)
        outState.putString("image", image)
        // The !! requires loadingViewShow to have been given a value before the state is saved; a
        // null value throws NullPointerException here.
        outState.putBoolean("show_loading", homeModel.loadingViewShow.value!!)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Toast duration in milliseconds used when an IKEv2 config arrives with a missing field.
         */
        const val DURATION_TOAST = 6000L
        /**
         * Action handled by MsgReceiver; a "broadcast_type" extra of 1 triggers stopAll.
         */
        const val MAIN_BROADCAST: String = "home_fragment_broadcast"
        const val STOP_VPN: String = "home_fragment_broadcast_stop"
        /**
         * A single static timer shared by every instance; each onCreateView replaces it with one
         * bound to the newest fragment.
         */
        lateinit var timeOutTimer: CountDownTimer
        /**
         * Message codes for mHandler; CloseDrawer, AUTOCONNECT, CLOSE and LOADING each have a
         * branch there.
         */
        val CloseDrawer = 0X101
        val AUTOCONNECT = 0x103
        val CLOSE = 0X104
        val LOADING = 0X105
        val RELOADAD = 0X106
        /**
         * Last config string from startVPNByType, kept static so the VPN permission result in
         * onActivityResult can start the tunnel with it. connectStart resets it to "NULL", and the
         * callback may set it to null when no config was returned.
         */
        var file: String? = "NULL"
    }

    /**
     * Connection details mirrored from the MMKV "connection_data" keys id, server_id, city and
     * image, and saved across recreation under their own names.
     */
    var nodeId = "NULL"
    var serverId = "NULL"
    var city = "NULL"
    var image = "NULL"

    /**
     * Dispatches on request code: 273 comes from the server list, locals and speed-test screens,
     * 257 from the system VPN permission dialog, and 276 schedules a RELOADAD message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 273) {
            if (context != null) {
                // The back ad is shown on every return from these screens, whatever the result
                // code; it was preloaded when the screen was opened.
                homeModel.showAd(this, AdsCacheData.Position.BACKAD, false)
            }
            // Result 274 is treated as a new server choice: the stored connection data is read
            // again and the current tunnel is stopped, so the next connect uses the new server.
            if (resultCode == 274) {
                LogUtils.d("OP_STATUS", "----onActivity回调")
                val mmkv = MMKV.mmkvWithID("connection_data")
                nodeId = mmkv.decodeString("id", "NULL")
                serverId = mmkv.decodeString("server_id", "NULL")
                city = mmkv.decodeString("city", "NULL")
                image = mmkv.decodeString("image", "NULL")
                homeModel.updateNotification(city, "")
                timeOutTimer.cancel()
                // CONNECTED and CONNECTING stop the active backend through stopVPN(true);
                // DISCONNECTED only resets the UI with stopVPN(false); any other status, such as
                // DISCONNECTING, gets the full stopAll reset.
                when (RennoNorApplication.connection_status) {
                    GlobalContent.ConnectStatus.DISCONNECTED -> stopVPN(false)

                    GlobalContent.ConnectStatus.CONNECTED -> stopVPN(true)

                    GlobalContent.ConnectStatus.CONNECTING -> stopVPN(true)

                    else -> stopAll()
                }
            }
        } else if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                // A null file means no config came back, so only the UI is reset. Otherwise
                // agreement 4 resumes through strongSwan, and every other value, including unknown
                // ones, resumes through OpenVPN.
                if (file == null) {
                    stopVPN(false)
                } else {
                    when (RennoNorApplication.agreement) {
                        1 -> file?.let { startVPNByOP(it) }
                        3 -> file?.let { startVPNByOP(it) }
                        4 -> file?.let { startVPNBySW(it) }
                        0 -> file?.let { startVPNByOP(it) }
                        else -> {
                            file?.let { startVPNByOP(it) }
                        }
                    }
                }
            } else {
                // Permission refused: the status is forced to DISCONNECTED first, because
                // stopVPN(false) does not change connection_status itself.
                RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                stopVPN(false)
            }
        } else if (requestCode == 276) {
            mHandler.sendEmptyMessageDelayed(RELOADAD, 1500)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshData()
        // Re-reads the stored server on every resume and reinstalls the back-key listener; initAmi
        // removes all animator listeners before adding one, so repeated resumes leave exactly one
        // end listener.
        monitor()
        //再写入一次动画
        initAmi()
    }


    /**
     * Fragment-scoped model built by CustomViewModelProvider from the host activity; it holds the
     * LiveData that onSubscribeUi observes.
     */
    internal val homeModel: HomeModel by viewModels { CustomViewModelProvider.providerHomeModel(requireActivity()) }
    /**
     * Handler() with no argument uses the looper of the thread that builds the fragment. Each
     * branch first removes pending copies of its own message, so repeated posts collapse into one.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Closes the drawer only when both the drawer layout and the navigation view are still
            // in the current view.
            if (msg.what == CloseDrawer) {
                removeMessages(CloseDrawer)
                val drawerView = view?.findViewById<DrawerLayout>(R.id.drawer_layout)
                view?.findViewById<UBFullScreenNavigationView>(R.id.navigation_view)?.let { drawerView?.closeDrawer(it) }
            } else if (msg.what == AUTOCONNECT) {
                removeMessages(AUTOCONNECT)

                autoConnect()

            } else if (msg.what == CLOSE) {
                removeMessages(CLOSE)
                // moveTaskToBack(true) sends the whole task to the background instead of finishing
                // the activity.
                activity?.moveTaskToBack(true)
            } else if (msg.what == LOADING) {
                removeMessages(LOADING)
            }
        }
    }

    /**
     * Chains the one-shot transition segments into their looping segments. Trace for a connect:
     * amiConnect plays frames 2867–2879 once with index 2, and its end switches to looping
     * 2879–7161 with index 3; amiConnected plays 7161–7215 once with index 4, and its end switches
     * to looping 7215–10072 with index 5.
     */
    private fun initAmi() {
        // Removing all listeners first keeps repeated calls from onResume from stacking end
        // listeners that would each restart the loop.
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.removeAllAnimatorListeners()
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // For indices 1, 3 and 5 the listener does nothing, so a looping segment keeps
                // playing until one of the ami helpers replaces it.
                if (index == 2) {
                    view?.findViewById<LottieAnimationView>(R.id.animation_view)?.setMinAndMaxFrame(2879, 7161)
                    view?.findViewById<LottieAnimationView>(R.id.animation_view)?.loop(true)
                    index = 3
                    view?.findViewById<LottieAnimationView>(R.id.animation_view)?.playAnimation()
                }
                if (index == 4) {
                    view?.findViewById<LottieAnimationView>(R.id.animation_view)?.setMinAndMaxFrame(7215, 10072)
                    view?.findViewById<LottieAnimationView>(R.id.animation_view)?.loop(true)
                    index = 5
                    view?.findViewById<LottieAnimationView>(R.id.animation_view)?.playAnimation()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    /**
     * Idle state: loops frames 0–2867 with index 1, which the end listener leaves alone.
     */
    private fun amiDefault() {
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.setMinAndMaxFrame(0, 2867)
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.loop(true)
        index = 1
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.playAnimation()
    }

    private fun amiConnect() {
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.setMinAndMaxFrame(2867, 2879)
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.loop(false)
        // The index is set before playAnimation because the end listener reads it to choose the
        // next segment; with index 2 the short 2867–2879 segment hands over to the connecting
        // loop.
        index = 2
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.playAnimation()
    }

    private fun amiConnected() {
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.setMinAndMaxFrame(7161, 7215)
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.loop(false)
        // Index 4 tells the end listener to continue into the connected loop, frames 7215–10072,
        // once this 7161–7215 transition finishes.
        index = 4
        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.playAnimation()
    }

    /**
     * 刷新数据
     */
    internal fun refreshData() {
        // Reads the selected server from MMKV "connection_data", where "NULL" marks a missing key,
        // then updates the city label, icon and notification.
        val mmkv = MMKV.mmkvWithID("connection_data")
        nodeId = mmkv.decodeString("id", "NULL")
        serverId = mmkv.decodeString("server_id", "NULL")
        city = mmkv.decodeString("city", "NULL")
        image = mmkv.decodeString("image", "NULL")
        view?.findViewById<TextView>(R.id.tv_city)?.text = city
        // requireView throws IllegalStateException when the fragment has no view, so refreshData
        // may only run while the view exists, including when it is reached through onRefreshData.
        homeModel.loadIcon(requireView().findViewById<ImageView>(R.id.iv_city_icon)!!, image)
        homeModel.updateNotification(city, "")
        // A stored ad_can_show of false, with true as default, hides all three ad containers
        // before the subscription and source checks below run.
        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)
        if (!adCanShow) {
            view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
            view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
        }
        // Subscribers see the VIP label and never see the upsell entry points or the ad
        // containers; free users get the upsell entry points back.
        if (AdsCacheData.subUSER) {
            view?.findViewById<TextView>(R.id.tv_status)?.setText(R.string.string_account_vip)
            view?.findViewById<FrameLayout>(R.id.fl_sub)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.iv_main_vip)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
            view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_status)?.setText(R.string.string_account_free)
            view?.findViewById<FrameLayout>(R.id.fl_sub)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.iv_main_vip)?.visibility = View.VISIBLE
        }
        // Both sources are checked for the main-banner position. When neither is enabled the
        // containers are hidden. When only FB is enabled they are hidden if the model still
        // returns an AdMob banner or native banner, and the next branch mirrors this for AdMob
        // with FB ads.
        val admob = Utils.checkAdShowConfig(AdsCacheData.AdSource.AdMob, AdsCacheData.Position.MAINBANNERAD)
        val fb = Utils.checkAdShowConfig(AdsCacheData.AdSource.FB, AdsCacheData.Position.MAINBANNERAD)
        if (!admob && !fb) {
            view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
            view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
        } else if (!admob && fb) {
            val bannerAdAdMob = homeModel.showAdForBannerAdMob()
            val nativeBannerAdMob = homeModel.showAdForNativeBannerAdMob()
            if (bannerAdAdMob != null || nativeBannerAdMob != null) {
                view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
                view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
            }
        } else if (admob && !fb) {
            val bannerAdFB = homeModel.showAdForBannerFB()
            val nativeBannerAdFB = homeModel.showAdForNativeBannerFB()
            if (bannerAdFB != null || nativeBannerAdFB != null) {
                view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
                view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
            }
        }
    }


    /**
     * 来自splash的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshData(messageEvent: MessageEvent) {
        // Runs on the main thread and refreshes only for events that carry the SplashFragment
        // flag.
        if (messageEvent.getBooleanMessage(SplashFragment::class.java)) {
            refreshData()
        }
    }

    /**
     * Connect watchdog: 30 000 ms total with 1000 ms ticks. Example: a connect that reaches
     * CONNECTED after 12 s is cancelled on the next tick, so onFinish never runs; one still
     * connecting at 30 s goes to onFinish.
     */
    private fun initTimeOutTimer() {
        try {
            timeOutTimer = object : CountDownTimer(30000, 1000) {
                // Each tick checks the global status, so cancelling depends on connection_status
                // being set to CONNECTED elsewhere.
                override fun onTick(millisUntilFinished: Long) {
                    if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
                        timeOutTimer.cancel()
                    }
                }

                // Timeout path: hides the cancel state, stops the active backend, marks
                // connectFailed and shows the failure dialog when the fragment is still attached;
                // any exception is reported under tag MA3.
                override fun onFinish() {
                    timeOutTimer.cancel()
                    homeModel.showCancelButton(false)
                    try {

                        stopVPN(true)

                        connectFailed = true
                        if (context != null) {
                            homeModel.showConnectErrorDialog(getString(R.string.string_main_connect_failed_toast))
                        }
                    } catch (e: Exception) {
                        val params = Bundle()
                        params.putString("device_id", RennoNorApplication.device_id)
                        params.putString("exception", "MA3$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                }
            }
        } catch (e: Exception) {
            val params = Bundle()
            params.putString("device_id", RennoNorApplication.device_id)
            params.putString("exception", "MA4$e")
            mFirebaseAnalytics!!.logEvent("app_param_error", params)
        }
    }


    /**
     * Wires the layout to the model and activity, then ties each observer to viewLifecycleOwner so
     * that observers stop with the view.
     */
    private fun onSubscribeUi(binding: HomeFragmentBinding) {
        binding.model = homeModel
        binding.activity = activity
        binding.lifecycleOwner = this
        homeModel.loadingViewShow.observe(viewLifecycleOwner, Observer { })

        // A single flag enables or disables all three connect controls, the button, the image
        // button and the animation, together.
        homeModel.enableButton.observe(viewLifecycleOwner, Observer {
            view?.findViewById<Button>(R.id.btn_main_connect)?.isEnabled = it
            view?.findViewById<ImageButton>(R.id.iv_main_connect)?.isEnabled = it
            view?.findViewById<LottieAnimationView>(R.id.animation_view)?.isEnabled = it
        })

        // Only true is acted on: the controls are enabled and the button text becomes the cancel
        // label; false leaves the current label unchanged here.
        homeModel.showCancelButton.observe(viewLifecycleOwner, Observer {
            if (it) {
                view?.findViewById<Button>(R.id.btn_main_connect)?.isEnabled = it
                view?.findViewById<ImageButton>(R.id.iv_main_connect)?.isEnabled = it
                view?.findViewById<LottieAnimationView>(R.id.animation_view)?.isEnabled = it
                view?.findViewById<Button>(R.id.btn_main_connect)?.text = context?.getString(R.string.string_main_connect_cancel)
            }
        })

        // The emitted value is ignored; the label shows AdsCacheData.StringCountDown. An empty
        // string, which startVPNByType sets, or the literal "null" leaves the label as it was,
        // while "00:00:00" from connectStart is shown.
        homeModel.connectTime.observe(viewLifecycleOwner, Observer {
            if ("".equals(AdsCacheData.StringCountDown, ignoreCase = true)) {
            } else {
                val connectTime = String.format(Locale.US, "%s", AdsCacheData.StringCountDown)
                if (!TextUtils.isEmpty(connectTime) && !"null".equals(connectTime, ignoreCase = true)) {
                    view?.findViewById<TextView>(R.id.tv_connect_time)?.text = connectTime
                }
            }
        })

        // Maps the global status onto the animation: DISCONNECTED hides the timer and loops the
        // idle segment, CONNECTING starts the connect transition, CONNECTED shows the timer and
        // starts the connected transition, and other statuses leave the view unchanged.
        homeModel.onConnectStatue().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when (it) {
                    GlobalContent.ConnectStatus.DISCONNECTED -> {
                        view?.findViewById<TextView>(R.id.tv_connect_time)?.visibility = View.GONE
                        amiDefault()
                    }
                    GlobalContent.ConnectStatus.CONNECTED -> {

                        view?.findViewById<TextView>(R.id.tv_connect_time)?.visibility = View.VISIBLE
                        amiConnected()
                    }
                    GlobalContent.ConnectStatus.CONNECTING -> {
                        amiConnect()
                    }
                    else -> {

                    }
                }
            }
        })

        // OpenVPN and strongSwan status changes each go to their own observer object, which
        // receives this fragment.
        homeModel.onOPStatueChange().observe(viewLifecycleOwner, ConnectStatusObserver(this))

        homeModel.onSWStatueChange().observe(viewLifecycleOwner, VpnStateObserver(this))
    }

    /**
     * Prepares the OpenVPN core through the model, then binds both services with BIND_AUTO_CREATE,
     * which creates each service if it is not running. Failures in the OpenVPN part are reported
     * as MA2.
     */
    private fun initCore() {
        try {
            if (context != null) {
                homeModel.initCoreOP()

                var intent = Intent(context, OpenVPNService::class.java)
                intent.action = OpenVPNService.START_SERVICE
                context?.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

            }
        } catch (e: Exception) {
            val params = Bundle()
            params.putString("device_id", RennoNorApplication.device_id)
            params.putString("exception", "MA2$e")
            mFirebaseAnalytics?.logEvent("app_param_error", params)
        }
        // Kept outside the try block, so the strongSwan binding is attempted even when the OpenVPN
        // setup throws.
        context?.bindService(Intent(context, VpnStateService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Attaches every click handler; it needs the view, which is why it runs from
     * onActivityCreated. Most drawer items start their screen and then post CloseDrawer after 500
     * ms.
     */
    private fun initClick() {

        view?.findViewById<UBFullScreenNavigationView>(R.id.navigation_view)?.visibility = View.VISIBLE

        // The button, the image button and the animation all call connectInit, which acts as
        // connect, cancel or disconnect depending on the current status.
        view?.findViewById<Button>(R.id.btn_main_connect)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                connectInit()
            }
        })
        view?.findViewById<ImageButton>(R.id.iv_main_connect)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                connectInit()
            }
        })

        view?.findViewById<LottieAnimationView>(R.id.animation_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                connectInit()
            }
        })
        view?.findViewById<RelativeLayout>(R.id.rl_main_choice)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (context != null) {
                    val chooseIntent = Intent(context, ChooseActivity::class.java)
                    // Request code 273 brings the result back to onActivityResult, and the back ad
                    // requested on the next line is the one shown on return.
                    startActivityForResult(chooseIntent, 273)
                    homeModel.loadAd(AdsCacheData.Position.BACKAD)
                }
            }
        })

        view?.findViewById<FrameLayout>(R.id.fl_sub)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    startActivityForResult(Intent(it, SubActivity::class.java), 10)
                }
            }
        })

        view?.findViewById<ImageView>(R.id.iv_main_dark)?.setOnClickListener {
            setNightMode()
        }

        view?.findViewById<ImageView>(R.id.iv_main_menu)?.setOnClickListener { view?.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.START) }
        view?.findViewById<ImageView>(R.id.iv_main_vip)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    startActivityForResult(Intent(it, SubActivity::class.java), 10)
                }
            }
        })
        view?.findViewById<ImageView>(R.id.iv_main_local)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (context != null) {
                    val localsIntent = Intent(context, LocalsActivity::class.java)
                    startActivityForResult(localsIntent, 273)
                    homeModel.loadAd(AdsCacheData.Position.BACKAD)
                }
            }
        })
        view?.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The back arrow closes the drawer after only 100 ms, compared with 500 ms for the
                // menu items.
                mHandler?.sendEmptyMessageDelayed(CloseDrawer, 100)
            }
        })
        view?.findViewById<ConstraintLayout>(R.id.cl_head_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The header opens the subscription screen only for users without a subscription;
                // for subscribers the tap does nothing.
                if (!AdsCacheData.subUSER) {
                    context?.let {
                        val subIntent = Intent(it, SubActivity::class.java)
                        startActivity(subIntent)
                        mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                    }
                }
            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_language)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    val languageIntent = Intent(it, LanguageActivity::class.java)
                    startActivity(languageIntent)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })

        view?.findViewById<RelativeLayout>(R.id.ll_speed_test)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The speed test opens the server list with the "run_speed_test" extra only when
                // the device has a connection; the drawer closes in both cases.
                context?.let { ctx ->
                    if (Utils.hasInternetConnection(ctx)) {
                        val speedIntent = Intent(ctx, ChooseActivity::class.java)
                        speedIntent.putExtra("run_speed_test", true)
                        startActivityForResult(speedIntent, 273)
                        homeModel.loadAd(AdsCacheData.Position.BACKAD)
                    }
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })


        view?.findViewById<RelativeLayout>(R.id.ll_feedback)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    val feedIntent = Intent(it, FeedBackActivity::class.java)
                    startActivity(feedIntent)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }

            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_rate)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    Utils.rateNow(it)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_share)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (context != null) {
                    val sharingIntent = Intent()
                    sharingIntent.action = Intent.ACTION_SEND
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.string_main_share_text))
                    val shareIntent: Intent = Intent.createChooser(sharingIntent, getString(R.string.string_main_share_subject))
                    startActivity(shareIntent)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_privacy)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    // The page language is the app's chosen locale lowercased, for example "en",
                    // and is placed into the page path before the web screen opens.
                    val language = LanguageUtils.getSetLocale(it).language.toLowerCase()
                    val urlString = String.format("https://static.example/doc/%s/PrivacyPolicy.html", language)
                    val intent1 = Intent(it, WebActivity::class.java)
                    intent1.putExtra(WebActivity.EXTRA_URL, urlString)
                    startActivity(intent1)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_help)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    val language = LanguageUtils.getSetLocale(it).language.toLowerCase()
                    val urlString = String.format("https://static.example/doc/%s/Help.html", language)
                    val intent1 = Intent(it, WebActivity::class.java)
                    intent1.putExtra(WebActivity.EXTRA_URL, urlString)
                    startActivity(intent1)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_about)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    val aboutIntent = Intent(it, AboutActivity::class.java)
                    startActivity(aboutIntent)
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })
        view?.findViewById<RelativeLayout>(R.id.ll_setting)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.let {
                    startActivity(Intent(it, SettingsActivity::class.java))
                    mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                }
            }
        })
        // Restore shows a toast and closes the drawer first, then asks MainActivity's billing
        // helper to reload purchases; a host that is not MainActivity, or a failure in the billing
        // call, is caught and ignored.
        view?.findViewById<RelativeLayout>(R.id.ll_restore)?.setOnClickListener {
            context?.let {
                AnyLayer.toast(it).duration(2500).marginBottom(300).message(R.string.string_main_restore_text).show()
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                try {
                    (activity as MainActivity).billingProcess?.loadOwnedPurchasesFromGoogle()
                } catch (e: Exception) {
                }
            }
        }
    }


    /**
     * A theme change is refused while a connect or disconnect is in progress, because it finishes
     * and restarts the activity.
     */
    private fun setNightMode() {
        if (RennoNorApplication.connection_status != GlobalContent.ConnectStatus.CONNECTING) {
            if (RennoNorApplication.connection_status != GlobalContent.ConnectStatus.DISCONNECTING) {
                val mode = AppCompatDelegate.getDefaultNightMode()
                val settingConfig = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)
                // Only the explicit NO and YES modes are toggled and stored in the multi-process
                // "vpn_settings" store; any other default mode is left unchanged, but the activity
                // is still restarted.
                if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    settingConfig.encode("dark_mode", AppCompatDelegate.MODE_NIGHT_YES)
                } else if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    settingConfig.encode("dark_mode", AppCompatDelegate.MODE_NIGHT_NO)
                }
                // Finishes the activity and starts a new MainActivity with fade animations;
                // switchNightMode set here keeps onActivityCreated from auto-connecting in the
                // restarted screen.
                activity?.finish()
                activity?.overridePendingTransition(R.anim.anim_fade_out_activity, R.anim.anim_fade_out_activity)
                startActivity(Intent(context, MainActivity::class.java))
                RennoNorApplication.switchNightMode = true
                activity?.overridePendingTransition(R.anim.anim_fade_in_activity, R.anim.anim_fade_in_activity)
            }
        }
    }

    /**
     * Entry point for all connect, cancel and disconnect requests. It rejects a connect without
     * network, applies the country block list, and then hands over to connectStart.
     */
    private fun connectInit() {
        // A missing network blocks only a connect; when the status is CONNECTED the request still
        // goes through, so the user can disconnect offline.
        if (!Utils.hasInternetConnection(RennoNorApplication.applicationContext) && RennoNorApplication.connection_status != GlobalContent.ConnectStatus.CONNECTED) {
            if (context != null) {
                homeModel.showConnectErrorDialog(getString(R.string.string_main_connect_failed))
            }
            return
        }
        // Clears the night-mode, first-run and protocol flags in the application object before any
        // connect or stop starts.
        RennoNorApplication.switchNightMode = false
        RennoNorApplication.firstRun = false
        RennoNorApplication.autoStatusIsOp = true
        val locale = Locale.getDefault()
        val country = locale.country
        LogUtils.d("TAG_COUNTRY", "----" + country)
        context?.let {
            // Two country sources are checked: the device locale's country and the value from
            // Utils.getCountry, both compared in lower case.
            var countryTemp = Utils.getCountry(it)
            countryTemp = countryTemp.toLowerCase()
            val settings = MMKV.mmkvWithID("vpn_settings")
            // With the default "", an unset block list blocks nothing.
            val block = settings.decodeString("block_country", "")
            var blocks = block.toLowerCase()
            val white = settings.decodeString("block_white", "NA")!!
            // A whitelist entry containing this device's unique id skips the block check.
            // Otherwise either country found as a substring of the block list shows the error
            // dialog. Example: the block list "cn,ir" and locale country "IR" give "ir", which is
            // found, so the dialog shows.
            if (white.contains(GetSomeUniqueKeys.getUniqueId(it))) {
                connectStart()
            } else if ((country.isNotEmpty() && blocks.contains(country.toLowerCase())) || (countryTemp.isNotEmpty() && blocks.contains(countryTemp))) {
                //运营商国家被限制
                homeModel.showErrorDialog()
            } else {
                connectStart()
            }
        }
    }

    /**
     * Acts as a toggle on the global status, so the same tap connects, cancels or disconnects.
     */
    private fun connectStart() {
        when (RennoNorApplication.connection_status) {
            // A null status, and any status not listed, such as DISCONNECTING, is ignored, so taps
            // during a disconnect do nothing.
            null -> {
            }
            // Disconnect: the active backend is stopped and the disconnect interstitial is shown.
            GlobalContent.ConnectStatus.CONNECTED -> {
                stopVPN(true)
                //插入插屏
                homeModel.showAd(this, AdsCacheData.Position.DISCONNECTAD, true)
            }
            // A tap while connecting cancels the attempt through the same stop path as a
            // disconnect.
            GlobalContent.ConnectStatus.CONNECTING -> {
                stopVPN(true)
            }
            GlobalContent.ConnectStatus.DISCONNECTED -> {
                // Connect: the watchdog starts first, so an attempt that never reaches CONNECTED
                // is stopped after 30 s.
                timeOutTimer.start()
                homeModel.vpnProcessIsStart(true)
                homeModel.setButtonStatue(false)
                homeModel.setLoadingViewStatue(true)

                AdsCacheData.StringCountDown = "00:00:00"
                AdsCacheData.StringCountDownForReport = "00:00:00"
                AdsCacheData.LongCountDown = 0
                // CONNECTING is set before the config fetch, so a second tap during the fetch goes
                // to the cancel branch instead of starting another connect.
                RennoNorApplication.connection_status = GlobalContent.ConnectStatus.CONNECTING
                homeModel.onConnectStatue()
                // The "NULL" marker clears the previous config before the fetch, so the permission
                // result path can never resume with a stale file.
                file = "NULL"
                // The protocol comes from agreement, which initProxyButton and the protocol taps
                // keep in step with the stored proxy_type.
                startVPNByType(RennoNorApplication.agreement, true)

                // Preloads the connect interstitial; onAdClose then preloads the disconnect one.
                homeModel.loadAd(AdsCacheData.Position.CONNECTAD)
            }
            else -> {
            }
        }
    }

    /**
     * Clears the connect-time counters to empty strings, which the connectTime observer skips,
     * then fetches the config asynchronously and dispatches on the fetched result.
     */
    private fun startVPNByType(proxyType: Int, isConnect: Boolean) {
        AdsCacheData.LongCountDown = 0
        AdsCacheData.StringCountDown = ""
        AdsCacheData.StringCountDownForReport = ""
        homeModel.getDecodeFileFromServer(proxyType, object : onDecodeFileFinish {
            override fun onFinish(proxyTypeInter: Int?, oldfile: String?, statue: onDecodeFileFinish.STATUS) {
                // The config is stored in the companion before the start, so a VPN permission
                // prompt can resume with it from onActivityResult.
                file = oldfile
                if (file != null) {
                    RennoNorApplication.stopWg = false
                    // Types 0, 1 and 3 start OpenVPN and type 4 starts strongSwan; any other type
                    // with a config starts nothing.
                    when (proxyType) {
                        0 -> {
                            LogUtils.d("FILE__AUTO", "length=" + file!!.length)
                            startVPNByOP(file!!)
                        }
                        1 -> {
                            LogUtils.d("FILE__OP", "length=" + file!!.length)
                            startVPNByOP(file!!)
                        }
                        3 -> {
                            LogUtils.d("FILE__OP_TCP", "length=" + file!!.length)
                            startVPNByOP(file!!)
                        }
                        4 -> {
                            LogUtils.d("FILE__OP_IKE", "length=" + file!!.length)
                            startVPNBySW(file!!)
                        }
                    }
                }
                // A busy server during a user connect shows the busy dialog and resets the model
                // and status to DISCONNECTED; when isConnect is false the busy status is ignored.
                if (statue == onDecodeFileFinish.STATUS.BUSYERROR) {
                    if (isConnect && context != null) {
                        context?.let {
                            homeModel.showConnectErrorDialog(getString(R.string.string_main_server_busy_toast))
                        }
                        homeModel.vpnProcessIsStart(false)
                        homeModel.setButtonStatue(true)
                        homeModel.setLoadingViewStatue(false)
                        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        homeModel.onConnectStatue()
                    }
                }

            }
        })
    }

    /**
     * Used by the delayed AUTOCONNECT message so that auto-connect passes the same network and
     * block-list checks as a tap.
     */
    private fun autoConnect() {
        connectInit()
    }

    /**
     * Starts an IKEv2 EAP connection from a JSON config with ip, userName and password fields, by
     * storing a strongSwan profile and opening strongSwan's control activity.
     */
    private fun startVPNBySW(file: String?) {
        // A null config, or the "NULL" marker in any letter case, is treated as no config and
        // tears the connection down.
        if (file == null || "NULL".equals(file, true)) {
            stopVPNBySW()
            return
        }
        // VpnService.prepare returns an Intent while the user has not yet granted VPN permission;
        // the result comes back as request code 257 and restarts this method with the stored file.
        val vpnPrepareIntent = VpnService.prepare(RennoNorApplication.applicationContext)
        if (vpnPrepareIntent != null) {
            try {
                startActivityForResult(vpnPrepareIntent, 257)
            } catch (e: java.lang.Exception) {
            }
        } else {
            context?.let { context ->

                try {
                    // fastjson parses the whole config; a parse failure lands in the catch block
                    // below, which reports it and stops the attempt.
                    val config = JSON.parseObject(file)

                    val ip = config.getString("ip")
                    val userName = config.getString("userName")
                    val password = config.getString("password")
                    // Any missing field aborts before a profile is stored: the busy toast is
                    // shown, status 3 is reported with the reason, and the model, status,
                    // notification and timer are reset by hand.
                    if (ip == null || userName == null || password == null) {
                        activity?.let { homeModel.showToast(it, DURATION_TOAST, R.string.string_main_server_busy_toast) }
                        homeModel.upDateConnectStatus(3, "IKEV2_CONFIG_HAS_NULL_VALUE", object : onUpDateConnectStatus {
                            override fun upDateFinish() {
                                connectFailed = false
                            }
                        })
                        timeOutTimer.cancel()
                        homeModel.vpnProcessIsStart(false)
                        homeModel.setLoadingViewStatue(false)
                        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        homeModel.onConnectStatue()
                        homeModel.setButtonStatue(true)
                        homeModel.updateNotification(city, "")
                        homeModel.stopConnectTimer()
                        return
                    }
                    // The profile database is opened before the insert and closed only after the
                    // start intent has been sent.
                    val dataSource = VpnProfileDataSource(context)
                    dataSource.open()
                    // init profile
                    val profile = org.strongswan.android.data.VpnProfile()
                    // A new profile may come without a UUID; a random one is assigned because the
                    // start intent names the profile by its UUID.
                    if (profile.getUUID() == null) {
                        profile.setUUID(UUID.randomUUID())
                    }
                    // The gateway IP is also stored as server_name in "connection_data", the same
                    // key the OpenVPN path fills with its server address.
                    MMKV.mmkvWithID("connection_data").encode("server_name", ip)
                    profile.setGateway(ip)

                    profile.setId(0)
                    profile.setName("VPN")
                    profile.username = userName
                    profile.password = password
                    // Fixed to EAP username and password authentication, matching the credentials
                    // taken from the config.
                    profile.vpnType = VpnType.IKEV2_EAP
                    dataSource.insertProfile(profile)
                    // strongSwan starts the stored profile through its control activity with
                    // START_PROFILE and the profile UUID as a string.
                    val lastStartIntent = Intent(context, VpnProfileControlActivity::class.java)
                    lastStartIntent.action = "org.strongswan.android.action.START_PROFILE"
                    lastStartIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString())
                    startActivity(lastStartIntent)
                    dataSource.close()


                } catch (e: Exception) {

                    // Any exception during setup reports status 3, shows the failure dialog when
                    // attached, cancels the watchdog and goes through the strongSwan stop path.
                    homeModel.upDateConnectStatus(3, object : onUpDateConnectStatus {
                        override fun upDateFinish() {
                        }
                    })
                    if (context != null) {
                        homeModel.showConnectErrorDialog(getString(R.string.string_main_connect_failed_toast))
                    }
                    timeOutTimer.cancel()
                    homeModel.setLoadingViewStatue(false)
                    stopVPNBySW()
                }
            }
        }
    }

    /**
     * Builds an OpenVPN profile from the config text, registers it under the name "OPEVPN",
     * validates it and starts the tunnel through OpenVpnApi.
     */
    private fun startVPNByOP(file: String?) {
        // Same empty-config rule as the strongSwan path: null or "NULL" stops OpenVPN instead of
        // starting it.
        if (file == null || "NULL".equals(file, true)) {
            stopVPNByOP()
            return
        }
        context?.let { context ->

            val vpnPrepareIntent = VpnService.prepare(RennoNorApplication.applicationContext)
            // Without VPN permission the system dialog is shown under request code 257, and the
            // start resumes from onActivityResult.
            if (vpnPrepareIntent != null) {
                try {
                    startActivityForResult(vpnPrepareIntent, 257)
                } catch (e: Exception) {
                }
            } else {
                try {

                    // The service is bound before each start so that mService is available for
                    // stopVPNByOP.
                    val service = Intent(context, OpenVPNService::class.java)
                    // 设置Service Action
                    service.action = OpenVPNService.START_SERVICE
                    // bindService
                    context.bindService(service, mConnection, Context.BIND_AUTO_CREATE)
                } catch (e: Exception) {
                    val params = Bundle()
                    params.putString("device_id", RennoNorApplication.device_id)
                    params.putString("exception", "MA2$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", params)
                }

                // Logs the chosen city with the device id as an analytics event before parsing.
                val params = Bundle()
                params.putString("device_id", RennoNorApplication.device_id)
                params.putString("city", city)
                mFirebaseAnalytics!!.logEvent("app_param_country", params)
                // Parsing goes from the string to UTF-8 bytes, then to a reader, then to
                // ConfigParser; each step's failure is reported under its own tag, MA11 to MA13,
                // and the code continues.
                try {
                    var inputStream: InputStream? = null
                    var br: BufferedReader? = null
                    try {
                        inputStream = ByteArrayInputStream(file.toByteArray(StandardCharsets.UTF_8))
                    } catch (e: Exception) {
                        val params = Bundle()
                        params.putString("device_id", RennoNorApplication.device_id)
                        params.putString("exception", "MA11$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }

                    try {
                        assert(inputStream != null)
                        br = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
                    } catch (e: Exception) {
                        val params = Bundle()
                        params.putString("device_id", RennoNorApplication.device_id)
                        params.putString("exception", "MA12$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                    val cp = ConfigParser()
                    try {
                        cp.parseConfig(br)
                    } catch (e: Exception) {
                        val params = Bundle()
                        params.putString("device_id", RennoNorApplication.device_id)
                        params.putString("exception", "MA13$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                    // convertProfile runs even when parseConfig failed; any exception from it
                    // reaches the outer catch and is reported as MA17.
                    vp = cp.convertProfile()
                    // The allowed-apps list of the profile is treated as a list of apps excluded
                    // from the tunnel.
                    vp.mAllowedAppsVpnAreDisallowed = true

                    try {
                        // stopVPNByOP and the lookup below both find the profile by this exact
                        // name.
                        vp.mName = "OPEVPN"
                    } catch (e: Exception) {
                        val params = Bundle()
                        params.putString("device_id", RennoNorApplication.device_id)
                        params.putString("exception", "MA15$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                    val allowLocalLan = MMKV.mmkvWithID("vpn_settings").decodeBool("allow_lan", false)
                    // Credentials come from the values cached in AdsCacheData, not from the config
                    // text.
                    vp.mUsername = AdsCacheData.FileUsername
                    vp.mPassword = AdsCacheData.FilePassword
                    // The first connection's server name is stored as server_name; a config with
                    // no connections throws here and is reported by the outer catch.
                    val address = vp.mConnections[0].mServerName
                    LogUtils.d("IP_Address_1", "------" + vp.mConnections[0].mServerName)
                    val dataMmkv = MMKV.mmkvWithID("connection_data")
                    dataMmkv.encode("server_name", address)
                    vp.mAllowLocalLAN = allowLocalLan
                    try {
                        // The profile list is cleaned and replaced by this single profile, saved,
                        // then read back by name, so vp refers to the stored copy.
                        pm = ProfileManager.getInstance(RennoNorApplication.applicationContext)
                        pm.cleanProfile()
                        pm.addProfile(vp)
                        pm.saveProfileList(RennoNorApplication.applicationContext)
                        pm.saveProfile(RennoNorApplication.applicationContext, vp)
                        vp = pm.getProfileByName("OPEVPN")
                        // Any check result other than no_error_found stops the OpenVPN service and
                        // marks DISCONNECTED without starting.
                        if (vp.checkProfile(RennoNorApplication.applicationContext) != R.string.no_error_found) {
                            OpenVPNService.stopVPN()
                            RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                            return
                        }
                        LogUtils.d("IP_Address_2", "------" + vp.mConnections[0].mServerName)
                        // The tunnel is started with the raw config text through OpenVpnApi.
                        OpenVpnApi.startVpn(RennoNorApplication.applicationContext, file)
                    } catch (e: Exception) {
                        val params = Bundle()
                        params.putString("device_id", RennoNorApplication.device_id)
                        params.putString("exception", "MA16" + e)
                        mFirebaseAnalytics!!.logEvent("app_param_error", params)
                    }
                } catch (e1: Exception) {
                    val params = Bundle()
                    params.putString("device_id", RennoNorApplication.device_id)
                    params.putString("exception", "MA17$e1")
                    mFirebaseAnalytics!!.logEvent("app_param_error", params)
                }
            }
        }
    }

    /**
     * Complete reset that stops both backends regardless of the chosen protocol; used for aborted
     * connects and for reset broadcasts.
     */
    private fun stopAll() {
        homeModel.setLoadingViewStatue(false)
        homeModel.vpnProcessIsStart(false)
        homeModel.showCancelButton(false)
        homeModel.setButtonStatue(true)
        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
        homeModel.stopConnectTimer()
        homeModel.onConnectStatue()
        timeOutTimer.cancel()
        stopVPNByOP()
        stopVPNBySW()
    }

    /**
     * With isByHome true the backend for the current protocol is stopped, and protocol 0 stops
     * both; with false only the UI is reset and the tunnel is left alone.
     */
    private fun stopVPN(isByHome: Boolean) {
        if (isByHome) {
            when (RennoNorApplication.agreement) {
                0 -> {
                    stopVPNByOP()
                    stopVPNBySW()
                }
                1 -> stopVPNByOP()
                3 -> stopVPNByOP()
                4 -> stopVPNBySW()
            }
            homeModel.setLoadingViewStatue(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatue(true)
            homeModel.onConnectStatue()
            timeOutTimer.cancel()

        } else {
            // This branch does not change connection_status, so callers that need DISCONNECTED set
            // it themselves, as the permission-denied path does.
            homeModel.setLoadingViewStatue(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatue(true)
            homeModel.onConnectStatue()
            timeOutTimer.cancel()
        }
    }

    /**
     * Sets stopWg before resetting the model and timer, then stops the backend for the current
     * protocol when isByHome is true.
     */
    private fun stopVPN(proxyType: Int, isByHome: Boolean) {
        RennoNorApplication.stopWg = true
        homeModel.setLoadingViewStatue(false)
        homeModel.vpnProcessIsStart(false)
        homeModel.showCancelButton(false)
        homeModel.setButtonStatue(true)
        homeModel.onConnectStatue()
        timeOutTimer.cancel()
        if (isByHome) {
            when (RennoNorApplication.agreement) {
                0 -> stopVPNByOP()
                1 -> stopVPNByOP()
                4 -> stopVPNBySW()
            }
        }
    }

    /**
     * The connect timer is stopped even without a context; everything else, including the status
     * change, needs the fragment attached.
     */
    private fun stopVPNByOP() {
        homeModel.stopConnectTimer()
        context?.let {
            ProfileManager.setConntectedVpnProfileDisconnected(it)
            homeModel.vpnProcessIsStart(false)
            homeModel.setButtonStatue(true)
            homeModel.setLoadingViewStatue(false)
            RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
            homeModel.onConnectStatue()
            timeOutTimer.cancel()
            // With a bound service, the stop goes through the binder and the "OPEVPN" profile is
            // removed; failures are reported as MA18 and MA17.
            if (mService != null) {
                try {
                    mService!!.stopVPN(true)
                } catch (e: RemoteException) {
                    val params = Bundle()
                    params.putString("device_id", RennoNorApplication.device_id)
                    params.putString("exception", "MA18$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", params)
                }
                try {
                    pm = ProfileManager.getInstance(RennoNorApplication.applicationContext)
                    // Removal looks up the profile by the "OPEVPN" name used when connecting.
                    vp = pm.getProfileByName("OPEVPN")
                    pm.removeProfile(RennoNorApplication.applicationContext, vp)
                } catch (e: Exception) {
                    val params = Bundle()
                    params.putString("device_id", RennoNorApplication.device_id)
                    params.putString("exception", "MA17$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", params)
                }
            } else {
                // Without a binding, the static OpenVPNService.stopVPN is used and the UI, timer
                // and notification are reset in full.
                OpenVPNService.stopVPN()
                homeModel.setLoadingViewStatue(false)
                homeModel.vpnProcessIsStart(false)
                homeModel.showCancelButton(false)
                homeModel.setButtonStatue(true)
                RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                homeModel.onConnectStatue()
                homeModel.stopConnectTimer()
                homeModel.updateNotification(city, "")
                timeOutTimer.cancel()
            }
        }
    }

    private fun stopVPNBySW() {
        // Disconnects only when the strongSwan service is bound, but the status and model are
        // reset either way.
        mServiceSW?.disconnect()
        // Puts autoStatusIsOp back to true, as connectInit also does.
        RennoNorApplication.autoStatusIsOp = true
        homeModel.vpnProcessIsStart(false)
        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
        homeModel.setButtonStatue(true)
        homeModel.onConnectStatue()
        homeModel.stopConnectTimer()
    }

    /**
     * Applies the stored proxy_type, with 0 as default, to agreement and highlights the matching
     * label in blue and the rest in yellow; a stored value outside 0, 1, 3 and 4 leaves both
     * unchanged.
     */
    private fun initProxyButton() {
        val mmkv = MMKV.mmkvWithID("vpn_settings")
        val type = mmkv.decodeInt("proxy_type", 0)
        when (type) {
            1 -> {
                RennoNorApplication.agreement = 1
                view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
            }
            3 -> {
                RennoNorApplication.agreement = 3
                view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
            }
            4 -> {
                RennoNorApplication.agreement = 4
                view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
            }
            0 -> {
                RennoNorApplication.agreement = 0
                view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
            }
        }
        // Each protocol tap is accepted only while no VPN process runs and the status is
        // DISCONNECTED, then persisted as proxy_type so the next start restores it.
        view?.findViewById<TextView>(R.id.tv_auto)?.setOnClickListener {
            if (!RennoNorApplication.vpnProcessIsStart) {
                if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
                    RennoNorApplication.agreement = 0
                    mmkv.encode("proxy_type", RennoNorApplication.agreement)
                    view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                    view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))

                }
            }
        }
        view?.findViewById<TextView>(R.id.tv_udp1)?.setOnClickListener {
            if (!RennoNorApplication.vpnProcessIsStart) {
                if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
                    RennoNorApplication.agreement = 1
                    mmkv.encode("proxy_type", RennoNorApplication.agreement)
                    view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                    view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))

                }
            }
        }
        view?.findViewById<TextView>(R.id.tv_tcp)?.setOnClickListener {
            if (!RennoNorApplication.vpnProcessIsStart) {
                if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
                    RennoNorApplication.agreement = 3
                    mmkv.encode("proxy_type", RennoNorApplication.agreement)
                    view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                    view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                }
            }
        }
        view?.findViewById<TextView>(R.id.tv_ike)?.setOnClickListener {
            if (!RennoNorApplication.vpnProcessIsStart) {
                if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
                    RennoNorApplication.agreement = 4
                    mmkv.encode("proxy_type", RennoNorApplication.agreement)
                    view?.findViewById<TextView>(R.id.tv_auto)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp1)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_udp2_tip)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_tcp)?.setTextColor(resources.getColor(R.color.theme_color_text_yellow))
                    view?.findViewById<TextView>(R.id.tv_ike)?.setTextColor(resources.getColor(R.color.theme_color_text_blue))
                }
            }
        }
    }


    /*-----------------------ad------------------------*/

    override fun onAdLoad(position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        // Only main-banner loads are placed on this screen; other positions are left to
        // BaseFragment.
        super.onAdLoad(position, type, adSource)
        if (position == AdsCacheData.Position.MAINBANNERAD) {
            showBannerAd(adSource)
        }
    }

    override fun onAdNone(position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdNone(position, type, adSource)
        // When no standard banner is available, the native banner type is requested as a fallback;
        // onAdFailed does the same.
        if (position == AdsCacheData.Position.MAINBANNERAD && AdsCacheData.AdType.BANNERAD == type) {
            homeModel.loadBannerAd(AdsCacheData.AdType.NATIVEBANNERAD)
        }
    }

    /**
     * After the connect interstitial closes, the disconnect interstitial is preloaded for the next
     * disconnect.
     */
    override fun onAdClose(position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdClose(position, type, adSource)
        if (position == AdsCacheData.Position.CONNECTAD) {
            homeModel.loadAd(AdsCacheData.Position.DISCONNECTAD)
        }
    }

    override fun onAdFailed(position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource) {
        super.onAdFailed(position, type, adSource)
        if (position == AdsCacheData.Position.MAINBANNERAD && AdsCacheData.AdType.BANNERAD == type) {
            homeModel.loadBannerAd(AdsCacheData.AdType.NATIVEBANNERAD)
        }
    }

    /**
     * Releases services, the receiver, EventBus and the model's ad and OpenVPN resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The strongSwan unbind, the receiver unregister and the banner list clear share one try
        // block, so an exception from unbindService skips the other two.
        try {
            if (mServiceSW != null) {
                context?.unbindService(mServiceConnection)
            }
            context?.unregisterReceiver(msgReceiver)
            AdsCacheData.adListBanner.clear()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        try {
            if (mService != null) {
                context?.unbindService(mConnection)
            }
        } catch (ignore: java.lang.Exception) {
        }
        // Pairs with the register in onActivityCreated.
        EventBus.getDefault().unregister(this)
        homeModel.destroyAds()
        homeModel.destroyOP()
        // Lets the next view created for this screen place a banner again.
        bannerAdShowed = false
    }

    /**
     * Places at most one banner. AdMob loads prefer a standard banner and then a native banner;
     * other sources prefer an FB native banner and then an FB banner. When no ad is cached the
     * standard banner is requested again.
     */
    private fun showBannerAd(adSource: AdsCacheData.AdSource) {
        if (AdsCacheData.AdSource.AdMob == adSource && !bannerAdShowed) {
            val bannerAdAdMob = homeModel.showAdForBannerAdMob()
            val nativeBannerAdMob = homeModel.showAdForNativeBannerAdMob()
            if (null != bannerAdAdMob) {
                // The AdMob banner is added only to an empty container; if adding throws, the
                // containers are cleared and hidden.
                if (view?.findViewById<LinearLayout>(R.id.ll_adview)?.childCount == 0) {
                    try {
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.addView(bannerAdAdMob)
                        bannerAdShowed = true
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.VISIBLE
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
                    } catch (e: Exception) {
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.removeAllViews()
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
                        view?.findViewById<TemplateView>(R.id.ad_template)?.visibility = View.GONE
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
                    }
                } else {
                    // A container that already holds an ad is only made visible again, and no
                    // second view is added.
                    if (view?.findViewById<LinearLayout>(R.id.ll_adview) != null) {
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.childCount
                        if (view?.findViewById<LinearLayout>(R.id.ll_adview)?.childCount!! > 0) {
                            view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.VISIBLE
                        }
                    }
                }
            } else if (null != nativeBannerAdMob) {
                if (!bannerAdShowed) {
                    // The native AdMob ad goes into the template view with style type 5, and the
                    // banner group is hidden in favour of the native container.
                    val options = NativeTemplateStyle.Builder().build()
                    options.setAdType(5)
                    view?.findViewById<TemplateView>(R.id.ad_template)?.setStyles(options)
                    view?.findViewById<TemplateView>(R.id.ad_template)?.setNativeAd(nativeBannerAdMob)
                    bannerAdShowed = true
                    view?.findViewById<TemplateView>(R.id.ad_template)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
                    view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.VISIBLE
                }
            } else {
                homeModel.loadBannerAd(AdsCacheData.AdType.BANNERAD)
            }
        } else if (!bannerAdShowed) {
            val nativeBannerAd = homeModel.showAdForNativeBannerFB()
            val bannerFBAd = homeModel.showAdForBannerFB()
            if (null != nativeBannerAd) {
                // The FB native banner is rendered only when the native container holds exactly
                // one child and the ad has finished loading.
                if (view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.childCount == 1 && nativeBannerAd.isAdLoaded) {
                    context?.let {
                        val adViewAttributes = NativeAdViewAttributes()
                            .setBackgroundColor(it.resources.getColor(R.color.transparent))
                            .setTitleTextColor(it.resources.getColor(R.color.ad_title_text_color))
                            .setDescriptionTextColor(it.resources.getColor(R.color.ad_content_text_color_black))
                            .setButtonBorderColor(it.resources.getColor(R.color.transparent))
                            .setButtonTextColor(it.resources.getColor(R.color.ad_button_text_color_white))
                            .setButtonColor(it.resources.getColor(R.color.ad_button_color_defult))
                        // Rendered at the 120-pixel height with transparent background and button
                        // border, then inserted at index 0, ahead of the existing child.
                        val adView = NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120, adViewAttributes)
                        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                        bannerAdShowed = true
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.mAddViewInlayout(adView, 0, layoutParams)
                        view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.VISIBLE
                    }
                } else {
                    // With more than one child the native ad is already in place, so the container
                    // is only shown.
                    if (view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native) != null) {
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.childCount
                        if (view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.childCount!! > 1) {
                            view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.VISIBLE
                        }
                    }
                }
            } else if (null != bannerFBAd) {
                // The FB banner follows the same empty-container rule and failure cleanup as the
                // AdMob banner.
                if (view?.findViewById<LinearLayout>(R.id.ll_adview)?.childCount == 0) {
                    try {
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.addView(bannerFBAd)
                        bannerAdShowed = true
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.VISIBLE
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
                    } catch (e: Exception) {
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.removeAllViews()
                        view?.findViewById<LinearLayout>(R.id.ll_adview)?.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.ll_adview_group)?.visibility = View.GONE
                        view?.findViewById<MyLLAddViewOnLayoutView>(R.id.ll_adview_native)?.visibility = View.GONE
                    }
                }
            } else {
                homeModel.loadBannerAd(AdsCacheData.AdType.BANNERAD)
            }
        }
    }

    /**
     * Makes the root view focusable so it receives key events, and installs a back-key handler.
     */
    private fun monitor() {
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                // Back on key-down closes an open drawer and consumes the event; in every other
                // case false lets the back key pass on to the activity.
                val navigationView = view?.findViewById<UBFullScreenNavigationView>(R.id.navigation_view)
                if (view?.findViewById<DrawerLayout>(R.id.drawer_layout) != null && navigationView != null) {
                    val isDrawerOpen = view?.findViewById<DrawerLayout>(R.id.drawer_layout)!!.isDrawerOpen(navigationView)
                    if (isDrawerOpen) {
                        view?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(navigationView)
                        return@OnKeyListener true
                    }
                }
            }
            false
        })
    }

    /**
     * 广播类
     */
    inner class MsgReceiver : BroadcastReceiver() {
        /**
         * Inner class, so it reads and changes the fragment's state directly; the FB ad close
         * action is registered but has no branch here.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                MAIN_BROADCAST -> {

                    // A missing extra defaults to 0, so only an explicit type 1 resets everything.
                    if (intent.getIntExtra("broadcast_type", 0) == 1) {
                        stopAll()

                    }
                }

                // Stops the current backend, then sets DISCONNECTED and refreshes the status for
                // the case where no context was available to the stop helpers.
                STOP_VPN -> {
                    stopVPN(true)
                    RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    homeModel.onConnectStatue()
                }
                "fast_pro_connect_time_broadcast" -> {
                    // The per-second tick updates the model's time and data values, which feed the
                    // connectTime observer.
                    homeModel.setConnectTime()
                    homeModel.setConnectData()
                }
                "android.intent.action.CLOSE_SYSTEM_DIALOGS" -> {
                    val reason = intent.getStringExtra("reason")
                    // Only the home-key reason is acted on; other dialog-close reasons are
                    // ignored.
                    if (reason == "homekey") {
                        // A connect still in progress is aborted with the full reset before the
                        // app exits.
                        if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
                            stopAll()
                        }
                        // The host must be MainActivity, or the cast throws ClassCastException.
                        if (activity != null) {
                            (activity as MainActivity).exit()
                        }
                    }
                }
            }
        }
    }
}
