package com.rennonor.vpn.ui.view.adview;

/**
 * Display options of a TemplateView: the ad placement type and the call-to-action button style
 * (0 white, 1 gray, 2 theme colour, anything else blue). The button style defaults to 2, the same
 * fallback the ad screens use when the ad config has none.
 */
public class NativeTemplateStyle {
    private int adType;
    /**
     * Used as is whenever the ad config sets no button style.
     */
    private int adButtonStyle = 2;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdButtonStyle() {
        return adButtonStyle;
    }

    public void setAdButtonStyle(int adButtonStyle) {
        this.adButtonStyle = adButtonStyle;
    }

    /**
     * Has no setters, and build() returns the same instance every time, so edits after build show
     * up in every reference.
     */
    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
