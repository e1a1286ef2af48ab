/*
 * Exposes LinearLayout's protected addViewInLayout so outside code can insert a child during a
 * layout pass without calling requestLayout.
 */
package com.rennonor.vpn.ui.view.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that lets an ad view be added without requesting a new layout pass.
 */
public class MyLLAddViewOnLayoutView extends LinearLayout {

    public MyLLAddViewOnLayoutView(Context context) {
        super(context);
    }

    public MyLLAddViewOnLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLLAddViewOnLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An index of -1 appends at the end; the boolean from addViewInLayout is passed back
     * unchanged.
     */
    public boolean mAddViewInlayout(View child, int index, LinearLayout.LayoutParams params) {
        return addViewInLayout(child, index, params);
    }
}
