/*
 * Sets up process-wide state when the app starts: a static block loads native VPN libraries and
 * registers a key-store provider, and onCreate initializes storage, language, device id, Glide and
 * the notification channel. Background work is deferred: onCreate posts a LOAD message for 500 ms
 * later, and the handler then runs the stored Runnable on LocalThreadPools to apply PRNG fixes and
 * start StatusListener. Public static fields hold state shared across the app.
 */
package com.rennonor.vpn;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.bumptech.glide.request.target.ViewTarget;
import com.rennonor.vpn.data.cache.AdsMemoryCache;
import com.rennonor.vpn.data.cache.MemoryCache;
import com.rennonor.vpn.manager.ads.OpenAdsManager;
import com.rennonor.vpn.manager.app.AppInitManager;
import com.rennonor.vpn.utils.LocalThreadPools;
import com.rennonor.vpn.utils.config.ChangeLanguageHelper;
import com.rennonor.vpn.utils.data.GlobalContent;
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys;
import com.tencent.mmkv.MMKV;

import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.StatusListener;

import java.security.Security;
import java.util.Locale;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class RennoNorApplication extends Application {
    public static final String CHANNEL_ID = "COM.RENNONOR.HHTEC.TOOLS";
    private static final int LOAD = 16;
    public static final int NOTIFICATION_ID = 10001;

    public static int agreement = 0;
    public static boolean autoStatusIsOp = true;
    public static Context applicationContext = null;
    public static String country = null;
    public static GlobalContent.ConnectStatus connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
    public static String device_id;
    public static boolean firstRun = false;
    public static boolean privacyBlock = false;
    public static MemoryCache<String, AdsMemoryCache.Value> sLocalCache = null;
    public static boolean splashAdBlock = false;
    public static boolean stopWg = true;
    public static boolean switchNightMode = false;
    public static boolean vpnProcessIsStart = false;
    AppInitManager appInitManager = AppInitManager.Companion.getInstance(this);
    NotificationManager manager;
    OpenAdsManager openAdsManager = new OpenAdsManager(this);
    private Runnable run;
    /**
     * Built on the main thread, so its messages are handled on the main looper once the current
     * work there, including onCreate, has finished.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RennoNorApplication.LOAD) {
                // Drops any further LOAD messages still queued, so the Runnable is started once.
                RennoNorApplication.this.mhandler.removeCallbacksAndMessages(null);
                LocalThreadPools.getInstance(RennoNorApplication.this).execute(RennoNorApplication.this.run);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        ChangeLanguageHelper.init(this);
        applicationContext = getApplicationContext();
        device_id = GetSomeUniqueKeys.getUniqueId(this);
        // Glide then keeps its request under this id instead of the plain view tag, leaving views'
        // own tags untouched; Glide rejects a change after its first request.
        ViewTarget.setTagId(R.id.glideIndexTag);
        this.appInitManager.initConfig(this);
        this.appInitManager.createNotificationChannel(this);
        // Posted before run is assigned, which works because the message cannot be handled until
        // onCreate has returned to the main looper.
        this.mhandler.sendEmptyMessageDelayed(LOAD, 500);
        this.run = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread at background priority so the setup does not compete with
                // the UI.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                PRNGFixes.apply();
                new StatusListener().init(RennoNorApplication.this.getApplicationContext());
            }
        };
    }

    static {
        sLocalCache = new MemoryCache<>();
        // Read once when the class loads, so a later change of the default locale does not update
        // it.
        country = Locale.getDefault().getCountry();
        Security.addProvider(new LocalCertificateKeyStoreProvider());
        // The strongSwan libraries load only below API 18, while androidbridge loads on every
        // version; a missing library fails class initialization.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            System.loadLibrary("strongswan");
            System.loadLibrary("tpmtss");
            System.loadLibrary("tncif");
            System.loadLibrary("tnccs");
            System.loadLibrary("imcv");
            System.loadLibrary("charon");
            System.loadLibrary("ipsec");
        }
        System.loadLibrary("androidbridge");
    }
}
