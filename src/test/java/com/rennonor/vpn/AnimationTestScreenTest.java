/*
 * Checks the test screen's Lottie view. Each of the four play buttons must set the animation's min
 * and max frames to its segment and start it. The two short segments must hand over to the
 * following longer one once played. openAnimation builds the screen and waits for the composition,
 * and assertSegment reads the frame bounds back.
 */
package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.airbnb.lottie.LottieAnimationView;
import com.rennonor.vpn.ui.activity.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AnimationTestScreenTest extends AppTestBase {
    @Test
    public void eachButtonPlaysItsSegment() {
        LottieAnimationView animation = openAnimation();
        // Each row is button id, expected min frame, expected max frame; each segment ends where
        // the next one starts.
        int[][] segments = {{R.id.btn_play1, 0, 2867}, {R.id.btn_play2, 2867, 2879}, {R.id.btn_play3, 2879, 7161}, {R.id.btn_play4, 7161, 7215}};
        for (int[] segment : segments) {
            animation.getRootView().findViewById(segment[0]).performClick();
            // Checked right after the click, before the looper runs, so the bounds must be set by
            // the click itself.
            assertSegment(animation, segment[1], segment[2]);
            assertTrue(animation.isAnimating());
        }
    }

    @Test
    public void theShortSegmentsRunOnIntoTheirLoops() {
        LottieAnimationView animation = openAnimation();
        animation.getRootView().findViewById(R.id.btn_play2).performClick();
        // The 12-frame segment from 2867 to 2879 must end and be replaced, so the min frame
        // reaching 2879 marks the switch.
        assertTrue(runUntil(() -> animation.getMinFrame() == 2879, 3000));
        assertSegment(animation, 2879, 7161);
        animation.getRootView().findViewById(R.id.btn_play4).performClick();
        // Likewise the 54-frame segment from 7161 to 7215 is followed by 7215 to 10072.
        assertTrue(runUntil(() -> animation.getMinFrame() == 7215, 5000));
        assertSegment(animation, 7215, 10072);
    }

    private static LottieAnimationView openAnimation() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        LottieAnimationView animation = test.findViewById(R.id.animation_views);
        // The composition loads asynchronously; until it arrives the frame bounds cannot be
        // checked.
        assertTrue("animation loaded", runUntil(() -> animation.getComposition() != null, 5000));
        return animation;
    }

    private static void assertSegment(LottieAnimationView animation, int min, int max) {
        // getMinFrame and getMaxFrame return floats, cut to int for the comparison.
        assertEquals(min, (int) animation.getMinFrame());
        assertEquals(max, (int) animation.getMaxFrame());
    }
}
