// Stand-in for the Facebook Audience Network SDK (not served here): the native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Fills the media and icon views with plain colour and listens for clicks on the given views. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.setBackgroundColor(0xFF5A8FD0);
        }
        if (adIconView != null) {
            adIconView.setBackgroundColor(0xFF3F7FBF);
        }
        register(clickableViews);
    }
}
