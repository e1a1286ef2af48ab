/*
 * Inflates a fixed layout into itself and keeps references to the native ad view and its headline,
 * body, call-to-action and icon children. setStyles colours only the call-to-action button and can
 * run before or after the ad is set. setNativeAd fills the texts and icon, then hands the ad to
 * the native ad view. The setters use all five views without null checks, so the layout must
 * contain every id the constructor looks up.
 */
package com.rennonor.vpn.ui.view.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rennonor.vpn.R;

/**
 * Native ad template: shows an AdMob native ad's headline, body, call to action and icon, with
 * the button coloured by the style's adButtonStyle.
 */
public class TemplateView extends FrameLayout {
    /**
     * A packed colour int used directly, not a resource id, so unlike the other cases it is not
     * resolved through getResources().
     */
    private static final int COLOR_CTA_BLUE_BG = -12549889;

    private UnifiedNativeAdView nativeAdView;
    private TextView headlineView;
    private TextView bodyView;
    private Button callToActionView;
    private ImageView iconView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated layout a child of this FrameLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_template_view, this, true);
        nativeAdView = findViewById(R.id.native_ad_view);
        headlineView = findViewById(R.id.native_ad_title);
        bodyView = findViewById(R.id.native_ad_body);
        callToActionView = findViewById(R.id.native_ad_call_to_action);
        iconView = findViewById(R.id.native_ad_icon);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // Same colours as the Facebook ad screen uses for each button style.
        int textColor;
        int buttonColor;
        // Every case sets the same white text; only the background differs. Example: style 2,
        // NativeTemplateStyle's default, takes the theme colour, while style 5 falls through to
        // the blue constant.
        switch (styles.getAdButtonStyle()) {
            case 0:
                textColor = getResources().getColor(R.color.ad_button_text_color_white);
                buttonColor = getResources().getColor(R.color.ad_button_color_white);
                break;
            case 1:
                textColor = getResources().getColor(R.color.ad_button_text_color_white);
                buttonColor = getResources().getColor(R.color.ad_button_color_gray);
                break;
            case 2:
                textColor = getResources().getColor(R.color.ad_button_text_color_white);
                buttonColor = getResources().getColor(R.color.ad_button_text_color_theme);
                break;
            default:
                textColor = getResources().getColor(R.color.ad_button_text_color_white);
                buttonColor = COLOR_CTA_BLUE_BG;
                break;
        }
        callToActionView.setTextColor(textColor);
        callToActionView.setBackgroundColor(buttonColor);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // A null ad leaves the previous ad's texts and icon in place.
        if (nativeAd == null) {
            return;
        }
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
        // Without an icon drawable the icon is GONE and takes no space; a later ad that has one
        // makes it VISIBLE again.
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        // Binding the ad to its native ad view is what counts its impression.
        nativeAdView.setNativeAd(nativeAd);
    }
}
