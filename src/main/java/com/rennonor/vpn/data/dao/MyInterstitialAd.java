/*
 * Holds one interstitial slot: a Facebook or a Google interstitial object, the AdsCacheData
 * position, type and source, a loading flag and the InterstitialAdLoader attached to it. Unlike
 * the banner and native holders, it has no button codes and no finish flag.
 */
package com.rennonor.vpn.data.dao;

import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.manager.ads.InterstitialAdLoader;
import com.google.android.gms.ads.InterstitialAd;

public class MyInterstitialAd {

    /**
     * Fully qualified because the imported InterstitialAd name refers to the Google class.
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    public com.facebook.ads.InterstitialAd getFbInterstitialAd() {
        return fbInterstitialAd;
    }

    public void setFbInterstitialAd(com.facebook.ads.InterstitialAd fbInterstitialAd) {
        this.fbInterstitialAd = fbInterstitialAd;
    }

    private InterstitialAd adMobInterstitialAd;

    public InterstitialAd getAdMobInterstitialAd() {
        return adMobInterstitialAd;
    }

    public void setAdMobInterstitialAd(InterstitialAd adMobInterstitialAd) {
        this.adMobInterstitialAd = adMobInterstitialAd;
    }

    /**
     * These three enums are the only link back to AdsCacheData; none is checked against which ad
     * field is filled.
     */
    private AdsCacheData.Position adPosition;
    private AdsCacheData.AdType adType;
    private AdsCacheData.AdSource adSource;

    public AdsCacheData.Position getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(AdsCacheData.Position adPosition) {
        this.adPosition = adPosition;
    }

    public AdsCacheData.AdType getAdType() {
        return adType;
    }

    public void setAdType(AdsCacheData.AdType adType) {
        this.adType = adType;
    }

    public AdsCacheData.AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdsCacheData.AdSource adSource) {
        this.adSource = adSource;
    }
    /**
     * Starts false; only setLoading changes it.
     */
    private boolean isLoading=false;

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Stored by reference; this class never calls into the loader.
     */
    private InterstitialAdLoader interstitialAdLoader;

    public InterstitialAdLoader getInterstitialAdLoader() {
        return interstitialAdLoader;
    }

    public void setInterstitialAdLoader(InterstitialAdLoader interstitialAdLoader) {
        this.interstitialAdLoader = interstitialAdLoader;
    }
}
