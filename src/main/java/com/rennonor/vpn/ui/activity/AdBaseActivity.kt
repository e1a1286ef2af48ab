/*
 * Serves as a base for screens that react to ad events: onCreate registers the activity with
 * AdsStatus and AdsGetConfigStatus, and onDestroy unregisters it, so callbacks arrive only between
 * those two calls. Ad load states are routed to per-state hooks, and a config FINISH state goes to
 * onAdConfigReady. Every hook is empty here, so subclasses override only the ones they need.
 */
package com.rennonor.vpn.ui.activity

import android.os.Bundle

import com.rennonor.vpn.adapter.AdsGetConfigStatus
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.api.AdsConfigListenerInterface
import com.rennonor.vpn.data.cache.AdsCacheData

open class AdBaseActivity : BaseActivity(), AdLoadListenerInterface,
    AdsConfigListenerInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdsStatus.addStateListener(this)
        AdsGetConfigStatus.addStateListener(this)
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registrations in onCreate, so each listener that was added is removed
        // once.
        AdsStatus.removeStateListener(this)
        AdsGetConfigStatus.removeStateListener(this)
    }

    override fun onStateChange(state: AdsConfigListenerInterface.State) {
        // Any config state other than FINISH is ignored.
        when (state) {
            AdsConfigListenerInterface.State.FINISH -> onAdConfigReady()
            else -> {}
        }
    }

    /**
     * 广告状态变化回调，按状态分发到对应方法
     */
    override fun onStateChange(
        state: AdLoadListenerInterface.State,
        position: AdsCacheData.Position,
        type: AdsCacheData.AdType,
        adSource: AdsCacheData.AdSource
    ) {
        // Each of the five states maps to one hook with the same position, type and source; any
        // other state falls to the empty else branch and is dropped.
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
     * The hooks below do nothing by default, so an override does not need to call super.
     */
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

    open fun onAdConfigReady() {}

    companion object {
        private const val TAG = "ADS_BASE_"
    }
}
