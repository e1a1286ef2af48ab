// Stand-in for the Facebook Audience Network SDK (not served here): SDK settings (only logged here).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AdSettings {
    private AdSettings() {}

    public static void turnOnSDKDebugger(Context context) {
        Log.d("AdSettings", "SDK debugger on");
    }

    public static void setTestMode(boolean testMode) {
        Log.d("AdSettings", "test mode " + testMode);
    }
}
