/*
 * Polls the launcher activity until the view named tv_city shows, answering the consent screen
 * whenever its intent appears. It then lets the looper run a while longer before reading the texts
 * and drawing the decor view. Each poll step advances the main looper's clock. Started activities
 * never launch by themselves, so the consent screen is built here from its intent. The base
 * class's set-up applies, so the backend and device state match those of the tests.
 */
package com.rennonor.vpn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.activity.PrivacyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): starts the app from its launcher under
 * Robolectric against the backend stand-in, accepts the first-run consent as a user would, runs
 * the main looper until home shows, prints the texts on screen and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity shown = main.get();
        // At most 200 steps of about 200 ms of looper clock each, so roughly 40 s before it gives
        // up and draws whatever is on screen.
        for (int step = 0; step < 200 && findView(main.get(), "tv_city") == null; step++) {
            // With a condition that is never true, runUntil only advances the clock: for 100 it
            // passes t = 0 and t = 100, idling 100 ms each time, 200 ms in all.
            runUntil(() -> false, 100);
            // One intent is taken per step; one that is not the consent screen is discarded.
            android.content.Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(PrivacyActivity.class.getName())) {
                Activity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
                System.out.println("Consent screen: " + screenTexts(privacy));
                // Accepting lets the launch go on towards home.
                privacy.findViewById(R.id.btn_accept).performClick();
            }
        }
        // Lets the screen settle: 21 passes of 100 ms, 2.1 s of looper clock.
        runUntil(() -> false, 2000);
        // shown is the same launcher activity that main.get() returns.
        System.out.println("Screen texts: " + screenTexts(shown));
        View root = shown.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a view that was never laid out still yields a 1×1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Under the native graphics mode the draw produces real pixels.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory must exist or the stream cannot
        // open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    private static View findView(Activity activity, String name) {
        // Looks the id up by name in the app's package at run time.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.rennonor.vpn");
        View view = activity.findViewById(id);
        // Counts only if shown, that is, the view and all its ancestors are visible and it is
        // attached.
        return view != null && view.isShown() ? view : null;
    }

    private static List<String> screenTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }
}
