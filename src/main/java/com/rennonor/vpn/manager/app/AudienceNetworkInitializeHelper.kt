package com.rennonor.vpn.manager.app

import android.content.Context
import android.util.Log

import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.rennonor.vpn.BuildConfig

/**
 * Initializes the Facebook Audience Network SDK and logs the result.
 */
public class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener {
  /**
   * Logs the outcome of the Audience Network SDK initialization.
   *
   * @param result
   */
  override fun onInitialized(result: AudienceNetworkAds.InitResult) {
    // Only logs; nothing waits for this result before requesting ads.
    Log.d("FBAudienceNetwork", result.message)
  }

  companion object {
    /**
     * Initializes the SDK unless it is already initialized; beta builds enable the SDK debugger and test mode.
     *
     * @param context is any Context related to this process.
     */
    @JvmStatic
    fun initialize(context: Context) {

      // Guarded so repeated calls don't initialize the SDK twice.
      if (!AudienceNetworkAds.isInitialized(context)) {
        // Debugger and test mode only in the "beta" build type, and only on the first
        // initialization.
        if (BuildConfig.BUILD_TYPE == "beta") {
          AdSettings.turnOnSDKDebugger(context)
          AdSettings.setTestMode(true)
        }

        AudienceNetworkAds.buildInitSettings(context)
            .withInitListener(AudienceNetworkInitializeHelper())
            .initialize()
      }
    }
  }
}
