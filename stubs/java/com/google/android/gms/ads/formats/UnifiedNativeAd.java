// Stand-in for the Google Mobile Ads SDK (not served here): a loaded native ad with placeholder content.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private final NativeAd.Image icon = new NativeAd.Image(new ColorDrawable(0xFF3F7FBF));
    private boolean impressionReported;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    /**
     * Never null here, unlike the SDK, where an ad without an icon gives null.
     */
    public NativeAd.Image getIcon() {
        return icon;
    }

    /** Called when the ad is bound to a UnifiedNativeAdView: one impression per ad. */
    void recordImpression() {
        if (!impressionReported && adListener != null) {
            impressionReported = true;
            new Handler(Looper.getMainLooper()).post(adListener::onAdImpression);
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
