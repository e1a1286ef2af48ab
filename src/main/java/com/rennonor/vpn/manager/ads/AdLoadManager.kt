/*
 * Picks an ad network for each ad request and retries with FB when an AdMob load ends badly.
 * loadAd tries AdMob first, uses FB only when the AdMob config check for that position fails, and
 * hands the load to AdsRepository while saving the caller's application context. The instance
 * registers itself with AdsStatus when created, and onStateChange uses the saved context to ask
 * for the same ad type from FB after AdMob reports FAILED or NONE. Callers reach a single shared
 * instance through getInstance.
 */
package com.rennonor.vpn.manager.ads

import android.content.Context
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.adapter.AdsStatus
import com.rennonor.vpn.api.AdLoadListenerInterface
import com.rennonor.vpn.api.AdLoadListenerInterface.State
import com.rennonor.vpn.data.cache.AdsCacheData.AdSource
import com.rennonor.vpn.data.cache.AdsCacheData.AdType
import com.rennonor.vpn.data.cache.AdsCacheData.Position
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.utils.Utils.checkAdShowConfig

class AdLoadManager : AdLoadListenerInterface {
    /**
     * Assigned once in init with the application context, not with the context later given to
     * loadAd.
     */
    private lateinit var adsRepository: AdsRepository
    /**
     * Stays null until loadAd gets a context; while it is null, onStateChange skips the banner,
     * native banner and interstitial retries.
     */
    private var context: Context? = null

    /**
     * This runs for each construction, so every direct AdLoadManager() call adds one more
     * listener; getInstance builds only one.
     */
    init {
        AdsStatus.addStateListener(this)
        val appContext: Context = RennoNorApplication.applicationContext
        adsRepository = AdsRepository.getInstance(appContext)
    }

    /**
     * Makes at most one repository call: AdMob if its config allows the position, else FB if FB's
     * does, else none. For example, with AdMob off and FB on for a position, a NATIVEAD request
     * calls loadNativeAd(position, FB).
     */
    fun loadAd(
        position: Position,
        adType: AdType,
        context: Context?
    ) {
        // Kept for onStateChange, which has no context parameter; each call overwrites the one
        // saved by the previous call, even with null. Its application context is kept, so no
        // screen is held after it closes.
        this.context = context?.applicationContext
        // Only the four listed types load anything; any other AdType falls to the empty else
        // branch.
        when (adType) {
            AdType.NATIVEAD -> if (checkAdShowConfig(
                    AdSource.AdMob,
                    position
                )
            ) {
                adsRepository.loadNativeAd(position, AdSource.AdMob)
            } else if (checkAdShowConfig(
                    AdSource.FB,
                    position
                )
            ) {
                adsRepository.loadNativeAd(position, AdSource.FB)
            }

            // Banner, native banner and interstitial loads need a context, so a null context skips
            // them, and the saved field has just been set to null as well.
            AdType.BANNERAD -> if (context != null) {
                if (checkAdShowConfig(
                        AdSource.AdMob,
                        position
                    )
                ) {
                    adsRepository.loadBannerAd(context, AdSource.AdMob)
                } else if (checkAdShowConfig(AdSource.FB, position)) {
                    adsRepository.loadBannerAd(context, AdSource.FB)
                }
            }

            AdType.NATIVEBANNERAD -> if (context != null) {
                if (checkAdShowConfig(
                        AdSource.AdMob,
                        position
                    )
                ) {
                    adsRepository.loadNativeBannerAd(context, position, AdSource.AdMob)
                } else if (checkAdShowConfig(
                        AdSource.FB,
                        position
                    )
                ) {
                    adsRepository.loadNativeBannerAd(context, position, AdSource.FB)
                }
            }

            AdType.INTERSTITIALAD -> if (context != null) {
                if (checkAdShowConfig(
                        AdSource.AdMob,
                        position
                    )
                ) {
                    adsRepository.loadInterstitialAd(context, position, AdSource.AdMob)
                } else if (checkAdShowConfig(
                        AdSource.FB,
                        position
                    )
                ) {
                    adsRepository.loadInterstitialAd(context, position, AdSource.FB)
                }
            }

            else -> {}
        }
    }

    override fun onStateChange(
        state: State,
        position: Position,
        type: AdType,
        adSource: AdSource
    ) {
        // Only FAILED or NONE from AdMob leads to an FB retry. Example: an INTERSTITIALAD request
        // for a position where both networks are enabled goes to AdMob first; if AdMob reports
        // FAILED, this branch calls loadInterstitialAd(savedContext, position, FB).
        if (adSource == AdSource.AdMob && (state == State.FAILED || state == State.NONE)) {
            when (type) {
                // Native loads take no context, so this retry runs even if no context was ever
                // saved.
                AdType.NATIVEAD -> if (checkAdShowConfig(
                        AdSource.FB,
                        position
                    )
                ) {
                    adsRepository.loadNativeAd(position, AdSource.FB)
                }

                AdType.BANNERAD -> {
                    // Copied to a local so the null check and the call see the same value even if
                    // loadAd replaces the field in between.
                    val context = this.context
                    if (context != null) {
                        if (checkAdShowConfig(
                                AdSource.FB,
                                position
                            )
                        ) {
                            adsRepository.loadBannerAd(context, AdSource.FB)
                        }
                    }
                }

                AdType.NATIVEBANNERAD -> {
                    val context = this.context
                    if (context != null) {
                        if (checkAdShowConfig(
                                AdSource.FB,
                                position
                            )
                        ) {
                            adsRepository.loadNativeBannerAd(context, position, AdSource.FB)
                        }
                    }
                }

                AdType.INTERSTITIALAD -> {
                    val context = this.context
                    if (context != null && checkAdShowConfig(
                            AdSource.FB,
                            position
                        )
                    ) {
                        adsRepository.loadInterstitialAd(context, position, AdSource.FB)
                    }
                }

                else -> {}
            }
        }
        if (adSource == AdSource.FB && (state == State.FAILED || state == State.NONE)) {
            when (type) {
                AdType.INTERSTITIALAD -> if (context != null) {
                    if (checkAdShowConfig(
                            AdSource.AdMob,
                            position
                        )
                    ) {
                        adsRepository.loadNativeAd(position, AdSource.AdMob)
                    } else if (checkAdShowConfig(
                            AdSource.FB,
                            position
                        )
                    ) {
                        adsRepository.loadNativeAd(position, AdSource.FB)
                    }
                }
                else -> {}
            }
        }
    }

    companion object {
        // 单例实例，延迟加载
        @Volatile
        private var sInstance: AdLoadManager? = null

        /**
         * Double-checked locking: the outer check skips the lock once an instance exists, and the
         * inner check stops two threads that both saw null from each building one.
         */
        fun getInstance(): AdLoadManager {
            if (sInstance == null) {
                synchronized(AdLoadManager::class.java) {
                    if (sInstance == null) {
                        sInstance = AdLoadManager()
                    }
                }
            }
            // Cannot be null here, because the block above has set it and nothing resets it.
            return (sInstance)!!
        }
    }
}
