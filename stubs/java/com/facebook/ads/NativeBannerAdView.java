// Stand-in for the Facebook Audience Network SDK (not served here): renders a native banner ad as a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeBannerAdView {
    private NativeBannerAdView() {}

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        View view = ad.render(context, attributes);
        view.setMinimumHeight((int) (type.heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }

    public enum Type {
        HEIGHT_120(120);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
