/*
 * Test screen that plays parts of one Lottie animation by frame range. Each of the four buttons
 * sets a range, a loop flag and the index of the segment it starts. When a one-shot segment ends,
 * the end listener reads that index and chains into the next looping segment: segment 2 leads to
 * 3, and segment 4 leads to 5. An update listener logs the progress fraction on every frame.
 */
package com.rennonor.vpn.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.LottieAnimationView;
import com.rennonor.vpn.R;
import com.rennonor.vpn.utils.LogUtils;

public class TestActivity extends BaseActivity {


    private LottieAnimationView animation;

    private Button btnPlay1,btnPlay2,btnPlay3;

    private Button btnPlay4;

    /**
     * Number of the segment last started, from 1 to 5; the end listener reads it to decide which
     * segment follows.
     */
    private int index=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        animation = findViewById(R.id.animation_views);
        btnPlay1=findViewById(R.id.btn_play1);
        btnPlay2=findViewById(R.id.btn_play2);
        btnPlay3=findViewById(R.id.btn_play3);
        btnPlay4=findViewById(R.id.btn_play4);

        btnPlay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animation.setMinAndMaxFrame(0,2867);
                animation.loop(true);
                index=1;
                animation.playAnimation();
            }
        });
        btnPlay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Played once without looping, so onAnimationEnd fires when frame 2879 is reached.
                animation.setMinAndMaxFrame(2867,2879);
               animation.loop(false);
                index=2;
                animation.playAnimation();
            }
        });
        btnPlay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animation.setMinAndMaxFrame(2879,7161);
                animation.loop(true);
                index=3;
                animation.playAnimation();
            }
        });

        btnPlay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-shot segment; when it ends, the listener chains into looping segment 5.
                animation.setMinAndMaxFrame(7161,7215);
                animation.loop(false);
                index=4;
                animation.playAnimation();

            }
        });

        animation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the non-looping segments 2 and 4 reach this point by ending on their own.
                // Because segment 2 sets index to 3 before the second check runs, a single end
                // event starts at most one follow-up segment.
                if(index==2){
                    animation.setMinAndMaxFrame(2879,7161);
                    animation.loop(true);
                    index=3;
                    animation.playAnimation();
                }

                if(index==4){
                    // Starts at frame 7215, where segment 4 stopped, and loops until another
                    // button is pressed.
                    animation.setMinAndMaxFrame(7215,10072);
                    animation.loop(true);
                    index=5;
                    animation.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        animation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Fraction from 0 to 1 within the current min/max frame range, logged on each
                // animation frame.
                float fraction=animator.getAnimatedFraction();
                LogUtils.Companion.d("AMI",""+fraction);
            }
        });
    }
}
