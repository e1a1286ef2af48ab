/*
 * Serves as a base fragment that turns ad status callbacks into separate overridable hooks. Each
 * instance registers itself with AdsStatus and AdsGetConfigStatus in onCreate and unregisters in
 * onDestroy, so callbacks arrive only between those two lifecycle points. The two onStateChange
 * overloads route a config FINISH to onAdConfigReady and the load states LOADED, SHOWED, FAILED,
 * CLOSE and NONE to the matching onAd hook, passing position, type and source through unchanged.
 * All hooks are empty here, so a subclass overrides only the ones it needs.
 */
package com.rennonor.vpn.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.rennonor.vpn.R
import com.rennonor.vpn.adapter.AdsGetConfigStatus
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.api.AdsConfigListenerInterface
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.utils.display.StatusBarUtil

open class BaseFragment : Fragment(), AdLoadListenerInterface, AdsConfigListenerInterface {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration pairs with the removal in onDestroy; a subclass override that skips
        // super.onDestroy leaves this fragment registered.
        AdsStatus.addStateListener(this)
        AdsGetConfigStatus.addStateListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity can be null when the fragment is not attached, so the status bar is
        // styled only when it is present.
        val activity = activity
        if (activity != null) {
            val window = activity.window
            window.statusBarColor = resources.getColor(R.color.colorBackground)
            StatusBarUtil.setStatusBarDarkMode(activity, 3)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsStatus.removeStateListener(this)
        AdsGetConfigStatus.removeStateListener(this)
    }


    /**
     * Only FINISH is forwarded; every other config state is ignored.
     */
    override fun onStateChange(state: AdsConfigListenerInterface.State) {
        when (state) {
            AdsConfigListenerInterface.State.FINISH -> onAdConfigReady()
            else -> {}
        }
    }

    override fun onStateChange(
        state: AdLoadListenerInterface.State,
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        // Any state outside these five reaches the empty else branch, and no hook is called.
        when (state) {
            AdLoadListenerInterface.State.LOADED -> onAdLoad(position, type, adSource)
            AdLoadListenerInterface.State.SHOWED -> onAdShow(position, type, adSource)
            AdLoadListenerInterface.State.FAILED -> onAdFailed(position, type, adSource)
            AdLoadListenerInterface.State.CLOSE -> onAdClose(position, type, adSource)
            AdLoadListenerInterface.State.NONE -> onAdNone(position, type, adSource)
            else -> {}
        }
    }

    /**
     * Empty by default; a subclass overrides it to act once the ad config reports FINISH.
     */
    open fun onAdConfigReady() {
    }

    open fun onAdLoad(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    open fun onAdShow(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    open fun onAdFailed(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    open fun onAdClose(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }

    open fun onAdNone(
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
    }
}
