// Stand-in for the Google Mobile Ads SDK (not served here): the container a native ad is shown in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the impression; the SDK also tracks clicks on the asset views.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
        ad.recordImpression();
    }
}
