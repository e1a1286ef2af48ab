/*
 * Returns whatever each load manager's own getInstance gives, so callers reach the interstitial,
 * native and banner managers through one object.
 */
package com.rennonor.vpn.manager.ads

object AdsLoaderManagerProvider {
    fun providerInterstitialAdLoadManager(): InterstitialAdLoadManager {
        return InterstitialAdLoadManager.getInstance()
    }

    fun providerNativeAdLoadManager(): NativeAdLoadManager {
        return NativeAdLoadManager.getInstance()
    }

    fun providerBannerLoadManager(): BannerAdLoadManager {
        return BannerAdLoadManager.getInstance()
    }
}
