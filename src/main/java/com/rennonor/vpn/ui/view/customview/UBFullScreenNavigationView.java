/*
 * NavigationView that always measures itself at the display's full pixel width, whatever width the
 * parent offers, and passes the height spec through unchanged.
 */
package com.rennonor.vpn.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

/**
 * Navigation drawer that always spans the whole screen width instead of material's maximum width.
 */
public class UBFullScreenNavigationView extends NavigationView {

    public UBFullScreenNavigationView(Context context) {
        super(context);
    }

    public UBFullScreenNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UBFullScreenNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Handing the superclass an EXACTLY spec of the screen width leaves it no room to cap the
        // width at its own maximum.
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
