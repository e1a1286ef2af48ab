/*
 * Holds one banner slot's state: up to four ad objects from the Facebook and Google ad libraries,
 * the AdsCacheData position, type and source, two button codes, two progress flags and a
 * BannerAdLoader. Every member is a plain field with a getter and setter, so nothing stops several
 * ad fields being set at once or keeps them consistent with adSource.
 */
package com.rennonor.vpn.data.dao;

import com.facebook.ads.NativeBannerAd;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.manager.ads.BannerAdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class MyBannerAd {
    private NativeBannerAd fbNativeBannerAd;

    public NativeBannerAd getFbNativeBannerAd() {
        return fbNativeBannerAd;
    }

    public void setFbNativeBannerAd(NativeBannerAd fbNativeBannerAd) {
        this.fbNativeBannerAd = fbNativeBannerAd;
    }

    /**
     * A Google native ad kept as a banner; it has the same type as the native ad field in
     * MyNativeAd.
     */
    private UnifiedNativeAd adMobNativeBannerAd;

    public UnifiedNativeAd getAdMobNativeBannerAd() {
        return adMobNativeBannerAd;
    }

    public void setAdMobNativeBannerAd(UnifiedNativeAd adMobNativeBannerAd) {
        this.adMobNativeBannerAd = adMobNativeBannerAd;
    }

    /**
     * Fully qualified because the imported Google AdView already takes the simple name AdView.
     */
    private com.facebook.ads.AdView fbBannerAd;

    public com.facebook.ads.AdView getFbBannerAd() {
        return fbBannerAd;
    }

    public void setFbBannerAd(com.facebook.ads.AdView fbBannerAd) {
        this.fbBannerAd = fbBannerAd;
    }

    private AdView adMobBannerAd;

    public AdView getAdMobBannerAd() {
        return adMobBannerAd;
    }

    public void setAdMobBannerAd(AdView adMobBannerAd) {
        this.adMobBannerAd = adMobBannerAd;
    }

    private AdsCacheData.Position adPosition;
    private AdsCacheData.AdType adType;
    private AdsCacheData.AdSource adSource;
    /**
     * Both button codes default to 0 here, unlike AdsInfo, where adButtonStatus starts at 2, so a
     * code that is never copied in reads as 0.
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
     * isLoading and finish both start false and are set independently; nothing here prevents both
     * being true.
     */
    private boolean isLoading=false;

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    private BannerAdLoader bannerAdLoader;

    public BannerAdLoader getBannerAdLoader() {
        return bannerAdLoader;
    }

    public void setBannerAdLoader(BannerAdLoader bannerAdLoader) {
        this.bannerAdLoader = bannerAdLoader;
    }

    private boolean finish=false;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
