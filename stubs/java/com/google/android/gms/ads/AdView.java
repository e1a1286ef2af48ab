// Stand-in for the Google Mobile Ads SDK (not served here): a banner view showing placeholder content.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionReported;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * This stub lets the id be set again, unlike the real AdView, which throws if the ad unit id
     * is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            TextView content = new TextView(getContext());
            content.setText("Ad " + adUnitId);
            content.setGravity(Gravity.CENTER);
            content.setTextColor(Color.BLACK);
            content.setBackgroundColor(0xFFE0E0E0);
            float dp = getResources().getDisplayMetrics().density;
            removeAllViews();
            // Sized from the AdSize in dp times density, e.g. LARGE_BANNER at density 2 gives 640
            // by 200 px.
            addView(content, new LayoutParams((int) (adSize.width * dp), (int) (adSize.height * dp), Gravity.CENTER));
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A loaded banner counts one impression when it first goes on screen.
        if (loaded && !impressionReported) {
            impressionReported = true;
            new Handler(Looper.getMainLooper()).post(adListener::onAdImpression);
        }
    }
}
