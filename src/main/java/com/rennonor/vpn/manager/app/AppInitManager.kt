/*
 * Runs app start-up work. It applies night mode and the status bar colour from the vpn_settings
 * MMKV store and creates the notification channel. initConfig resets the ad counters each day,
 * initializes both ad SDKs and then refreshes ads. initConfig must run before any ad is counted,
 * because it loads the persisted counters into AdsCacheData, which the ad listeners then
 * increment. initRemoteConfig fetches remote values into AppConfiguration; its client and settings
 * are assigned only there and read only inside its completion listener.
 */
package com.rennonor.vpn.manager.app

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate

import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppConfiguration
import com.rennonor.vpn.utils.display.StatusBarUtil
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.tencent.mmkv.MMKV

import java.util.Calendar

class AppInitManager(private val context: Context) {
    private lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    private lateinit var configSettings: FirebaseRemoteConfigSettings

    companion object {
        @Volatile
        private var instance: AppInitManager? = null
        fun getInstance(context: Context): AppInitManager {
            if(instance == null) {
                synchronized(this) {
                    if(instance == null) {
                        instance = AppInitManager(context)
                    }
                }
            }
            return instance!!

        }
    }
    /**
     * 设置StatusBar状态栏颜色
     * @param nightColor 夜间颜色
     * @param lightColor 白天颜色
     */
    fun setToolBarColor(activity: Activity, nightColor: Int, lightColor: Int) {
        // Defaults to AppCompatDelegate.MODE_NIGHT_NO, so an unset preference uses the light colour.
        val darkMode =  MMKV.mmkvWithID("vpn_settings").decodeInt("dark_mode", AppCompatDelegate.MODE_NIGHT_NO)
        // A failed resource lookup, such as an invalid colour id, is caught and printed instead of
        // thrown.
        try {
                if (darkMode == AppCompatDelegate.MODE_NIGHT_YES) {
                    activity.window.statusBarColor = activity.resources.getColor(nightColor)
                    StatusBarUtil.setStatusBarDarkMode(activity, 3)
                } else {
                    activity.window.statusBarColor = activity.resources.getColor(lightColor)
                    StatusBarUtil.setStatusBarDarkMode(activity, 3)
                }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    fun createNotificationChannel(context: Context) {
        try {
            // Channels exist only from Android O on; older versions skip this block, and any
            // exception is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name: CharSequence = "Hello VPN"
                // Minimum importance, with no lights, badge or sound and hidden on the lock
                // screen, keeps this channel's notifications as quiet as the system allows.
                val importance = NotificationManager.IMPORTANCE_MIN
                val mChannel = NotificationChannel(RennoNorApplication.CHANNEL_ID, name, importance)
                mChannel.enableLights(false)
                mChannel.setShowBadge(false)
                mChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                mChannel.setSound(null, null);
                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(mChannel)
            }
        } catch (ignored: Exception) {
        }
    }

    fun initConfig(application: RennoNorApplication) {
        val default = MMKV.mmkvWithID("vpn_settings")
        // The stored night mode (light when unset) applies from the start; home's moon icon toggles it.
        AppCompatDelegate.setDefaultNightMode(default.decodeInt("dark_mode", AppCompatDelegate.MODE_NIGHT_NO))
        val calendar: Calendar = Calendar.getInstance() //得到日历

        val timeInMillis: Long = calendar.getTimeInMillis()


        // The first run of each day stores the timestamp and starts the day's ad counters from zero.
        if (!Utils.isNowDay(default.decodeLong("save_time_in_millis", 0))) {
            default.encode("save_time_in_millis", timeInMillis)
            default.encode("ad_impress_times", 0)
            default.encode("ad_click_times", 0)
        }

        // These are read after the possible reset, so on a new day the in-memory counters start at
        // zero, and the ad listeners increment them from there.
        AdsCacheData.adImpressTimes = default.decodeInt("ad_impress_times", 0);
        AdsCacheData.adClickTimes = default.decodeInt("ad_click_times", 0)

        // Both ad SDKs get their start calls before initAd; the MobileAds completion callback is
        // empty, so the ad refresh does not wait for it.
        AudienceNetworkInitializeHelper.initialize(context);

        MobileAds.initialize(application, object : OnInitializationCompleteListener{
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {

            }
        });
        initAd()
    }

    fun initRemoteConfig(activity: Activity) {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 设置FirebaseRemoteConfig的属性
        // 最小请求时间间隔，如果在最小时间间隔内多次request将会缓存上一次请求结果,单位是秒
        configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // 请求config parameters
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(activity, object : OnCompleteListener<Boolean> {
                // The listener is registered with the activity, so the Play services task removes
                // it when that activity stops.
                override fun onComplete(task: Task<Boolean>) {
                    LogUtils.d("REMOTE_CONFIG", "SUCCESS");
                    if(task.isSuccessful) {
                        var updated: Boolean = task.getResult()
                        Log.d("Billing", "Config params updated: " + updated)
                        var parameterValue: String? =
                            firebaseRemoteConfig.getString("ADIPisNative");
                        // The remote double is truncated toward zero, e.g. 2.9 becomes 2.
                        var adType: Int =
                            firebaseRemoteConfig.getDouble("ADType_Android").toInt();

                        LogUtils.d("REMOTE_CONFIG", "SUCCESS--${adType}");
                        // Compares parameterValue with "0": exactly "0" turns the filter flow off,
                        // and any other value turns it on.
                        when(0.toString()) {
                            parameterValue ->{
                                AppConfiguration.putFilterFlow(false)
                            }
                            else -> {
                                AppConfiguration.putFilterFlow(true)
                            }
                        }
                        // The ad type is stored whatever the filter flow decision was.
                        AppConfiguration.putADType(adType)
                    }
                }

            });
    }

    private fun initAd() {
        // Refreshes through the repository singleton, built from the context held since
        // getInstance.
        AdsRepository.getInstance(context).refreshAd();
    }
}
