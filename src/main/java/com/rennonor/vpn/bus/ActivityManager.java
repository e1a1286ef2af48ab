package com.rennonor.vpn.bus;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's open activities (BaseActivity adds and removes itself) so they can all be
 * closed together.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getActivityManager() {
        return instance;
    }

    /**
     * Activity keeps identity equality, so this check stops the same screen from being listed
     * twice if onCreate runs again for it.
     */
    public synchronized void addActivity(Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every tracked activity; the process keeps running.
     */
    public synchronized void exit() {
        // The loop runs over a copy of the cleared list. The removeActivity calls the finishing
        // screens make later find nothing and cannot change what is being iterated.
        List<Activity> activities = new ArrayList<>(mActivities);
        mActivities.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
