/*
 * Runs a per-second countdown on a main-thread Handler and writes it into this TextView. The
 * configuring setters return this so they chain, and those that change the text redraw it only
 * while time is 0 or more. Detaching from the window removes the pending tick, so a view shown
 * again needs timeStart() once more.
 */
package com.rennonor.vpn.ui.view.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Second countdown shown as leftStr + seconds + rightStr, e.g. "Skip 5s". timeStart() starts the
 * one-second ticks; they count only once setMaxTime has set the time, and at zero the end listener
 * is called and the ticks stop.
 */
public class CountdownView extends AppCompatTextView {

    /**
     * setBgStyle draws the same BG_FILL_COLOR background whatever value it gets.
     */
    public enum BgStyle {
        FILL
    }

    public interface CountdownEndListener {
        void countdownEnd();
    }

    private static final int BG_FILL_COLOR = 0x66000000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left; -1 while no time is set or after the end.
     */
    private int time = -1;
    private int bgCorner;
    private String leftStr = "";
    private String rightStr = "";
    private CountdownEndListener endListener;

    /**
     * Trace with setMaxTime(3): ticks show 2, then 1; at the next tick time reaches 0, the text
     * keeps 1, the listener runs and no tick is posted again. While time is -1 the tick only
     * reposts itself, waiting for setMaxTime.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (time > 0) {
                time--;
                if (time == 0) {
                    // Set to -1 before the listener runs, so a listener that calls setMaxTime and
                    // then timeStart starts a fresh round.
                    time = -1;
                    if (endListener != null) {
                        endListener.countdownEnd();
                    }
                    return;
                }
                showTime();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void timeStart() {
        // Removing first keeps a single tick chain however often timeStart is called; the first
        // tick comes a second later, so the starting number stays up for a full second.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public CountdownView setMaxTime(int maxTime) {
        // Can be called while ticking; the next tick counts down from the new value.
        time = maxTime;
        showTime();
        return this;
    }

    public CountdownView setBgCorner(int bgCorner) {
        this.bgCorner = bgCorner;
        return this;
    }

    public CountdownView setBgStyle(BgStyle bgStyle) {
        GradientDrawable background = new GradientDrawable();
        // bgCorner is read only here, so setBgCorner must come before setBgStyle to take effect.
        background.setCornerRadius(bgCorner);
        background.setColor(BG_FILL_COLOR);
        setBackground(background);
        return this;
    }

    public CountdownView setLeftStr(String leftStr) {
        this.leftStr = leftStr;
        showTime();
        return this;
    }

    public CountdownView setRightStr(String rightStr) {
        this.rightStr = rightStr;
        showTime();
        return this;
    }

    public void setEndListener(CountdownEndListener endListener) {
        this.endListener = endListener;
    }

    private void showTime() {
        // Skips while time is -1, so the last number shown stays up after the end.
        if (time >= 0) {
            setText(leftStr + time + rightStr);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
