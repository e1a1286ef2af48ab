/*
 * Holds one native ad slot: a Facebook NativeAd or a Google UnifiedNativeAd, the AdsCacheData
 * position, type and source, button codes, loading and finish flags, a NativeAdLoader and a Google
 * AdLoader.Builder. All members are plain fields with getters and setters and no logic, so any
 * combination of them may be set.
 */
package com.rennonor.vpn.data.dao;

import com.facebook.ads.NativeAd;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.manager.ads.NativeAdLoader;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MyNativeAd {
    /**
     * Both ad fields start null; nothing here ensures that exactly one is filled or that it
     * matches adSource.
     */
    private NativeAd fbNativeAd;
    private UnifiedNativeAd adMobNativeAd;

    public UnifiedNativeAd getAdMobNativeAd() {
        return adMobNativeAd;
    }

    public void setAdMobNativeAd(UnifiedNativeAd adMobNativeAd) {
        this.adMobNativeAd = adMobNativeAd;
    }

    public NativeAd getFbNativeAd() {
        return fbNativeAd;
    }

    public void setFbNativeAd(NativeAd fbNativeAd) {
        this.fbNativeAd = fbNativeAd;
    }

    private AdsCacheData.Position adPosition;
    private AdsCacheData.AdType adType;
    private AdsCacheData.AdSource adSource;
    /**
     * Both codes default to 0, unlike the 2 that AdsInfo and PositionAdsInfo give adButtonStatus.
     */
    private int closeButtonStatus;
    private int adButtonStatus;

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

    public int getCloseButtonStatus() {
        return closeButtonStatus;
    }

    public void setCloseButtonStatus(int closeButtonStatus) {
        this.closeButtonStatus = closeButtonStatus;
    }

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
    }

    /**
     * isLoading and finish start false and change only through their setters; they are not tied to
     * each other.
     */
    private boolean isLoading=false;

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }
    private NativeAdLoader nativeAdLoader;

    public NativeAdLoader getNativeAdLoader() {
        return nativeAdLoader;
    }

    public void setNativeAdLoader(NativeAdLoader nativeAdLoader) {
        this.nativeAdLoader = nativeAdLoader;
    }
    private boolean finish=false;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * Holds the builder, not a built AdLoader, so code that reads it still has to call build
     * before it can load anything.
     */
    private AdLoader.Builder admobAdbuilder;
    public AdLoader.Builder getAdmobAdbuilder() {
        return admobAdbuilder;
    }

    public void setAdmobAdbuilder(AdLoader.Builder admobAdbuilder) {
        this.admobAdbuilder = admobAdbuilder;
    }
}
