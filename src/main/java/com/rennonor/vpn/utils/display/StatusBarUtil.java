package com.rennonor.vpn.utils.display;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icon colour. type 3 is the Android 6+ way (the light-status-bar flag); other types
 * are left alone.
 */
public class StatusBarUtil {
    private StatusBarUtil() {
    }

    /**
     * Light icons, for a dark status bar.
     */
    public static void setStatusBarDarkMode(Activity activity, int type) {
        setLightStatusBar(activity, type, false);
    }

    /**
     * Dark icons, for a light status bar.
     */
    public static void setStatusBarLightMode(Activity activity, int type) {
        setLightStatusBar(activity, type, true);
    }

    private static void setLightStatusBar(Activity activity, int type, boolean light) {
        // Any type but 3 is ignored. So is anything below Android 6.0 (M), which lacks the flag.
        if (type != 3 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Only the light-status-bar bit changes. Other flags already on the decor view are kept.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
