package com.rennonor.vpn;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.request.target.ViewTarget;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests that start at home, several to a class: each test's home is destroyed at its end, as when the
 * process ends, so its listeners and subscriptions don't reach the next test's app.
 */
public abstract class HomeTestBase extends AppTestBase {
    protected ActivityController<MainActivity> homeController;

    /** launchHome, keeping the controller so home can go to the background and come back. */
    protected MainActivity launchHomeKept() {
        // A returning user, so launch goes to home without the consent screen.
        AppConfiguration.putIsNewUser(false);
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = homeController.get();
        // Waits up to 20 s for home to be shown and resumed.
        assertTrue("home shows", runUntil(() -> home(main) != null && home(main).isResumed(), 20000));
        return main;
    }

    @After
    public void endProcess() {
        if (homeController != null) {
            // Pause, stop, destroy, in lifecycle order. A test that destroyed home itself sets the
            // controller to null.
            homeController.pause().stop().destroy();
        }
        // The next test's Application sets Glide's view tag again, which Glide allows only before its first load.
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }
}
