/*
 * Keeps the state of an active VPN connection: how long it has been up, how much traffic has
 * passed, and when it should end. It runs as a started service and promotes itself to the
 * foreground on Android O and later. A broadcast receiver registered in onCreate listens for two
 * actions: UPDATE_CONNECT_INFO_BROADCAST with type 0 (re)starts a one-second timer, and
 * CONNECT_STOP cancels it. Each tick writes elapsed-time strings and traffic deltas into the
 * static AdsCacheData fields and sends "fast_pro_connect_time_broadcast". When the minute limit
 * stored in MMKV is reached, the tick stops the VPN: through OpenVPNService for agreement values
 * 0, 1 and 3, and through a CharonVpnService disconnect intent for any other value.
 */
package com.rennonor.vpn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;

import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.R;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.ui.fragment.HomeFragment;
import com.rennonor.vpn.utils.Utils;
import com.rennonor.vpn.utils.config.LanguageUtils;
import com.rennonor.vpn.utils.data.GlobalContent;
import com.tencent.mmkv.MMKV;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.strongswan.android.logic.CharonVpnService;

public class ConnectInfoService extends VpnService {
    public static final String CONNECT_STOP = "connect_stop";
    public static final String UPDATE_CONNECT_TYPE = "connect_type";
    private MsgReceiver msgReceiver;
    public static final String UPDATE_CONNECT_INFO_BROADCAST = "update_connect_info_broadcast";
    CountDownTimer connectionTimer;
    /**
     * Elapsed connection time in milliseconds, raised by 1000 on each tick and reset to 0 whenever
     * the timer is stopped, restarted or destroyed.
     */
    long long_milli_seconds = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context on N and later makes getString in this service resolve strings in
        // the language chosen by LanguageUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private TrafficStats trafficStats;

    @Override
    public void onDestroy() {
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectionTimer != null) {
            connectionTimer.cancel();
            connectionTimer = null;
            long_milli_seconds = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same notification ID as the app's other ongoing notification, so this
            // notification takes that slot.
            startForeground(RennoNorApplication.NOTIFICATION_ID, Utils.getMyActivityNotification(this, getString(R.string.string_notification_tap_to_app), ""));
        }
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_CONNECT_INFO_BROADCAST);
        intentFilter.addAction(CONNECT_STOP);
        // Registration in onCreate is paired with unregistration in onDestroy or exit; both wrap
        // the call in try/catch, so a second unregister only prints a stack trace.
        registerReceiver(msgReceiver, intentFilter);
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONNECT_STOP.equals(intent.getAction())) {
                if (connectionTimer != null) {
                    connectionTimer.cancel();
                    long_milli_seconds = 0;
                    connectionTimer = null;
                }
            } else {
                // A missing extra defaults to 0, so a bare UPDATE_CONNECT_INFO_BROADCAST starts
                // the timer; any other type value is ignored.
                int type = intent.getIntExtra(UPDATE_CONNECT_TYPE, 0);
                if (type == 0) {
                    startTimer();
                }
            }
        }
    }

    private void startTimer() {
        // If a timer already exists, this call cancels it and zeroes the counters, then starts a
        // new one.
        try {
            if (connectionTimer != null) {
                connectionTimer.cancel();
                long_milli_seconds = 0;
                AdsCacheData.lastUpload = 0L;
                AdsCacheData.lastDownload = 0L;
                connectionTimer = null;
            }
            // Clearing the stop flag ensures that a stop request left over from an earlier session
            // does not cancel the new timer on its first tick.
            AdsCacheData.timerTaskStop = false;
            // TrafficStats totals count bytes for the whole device since boot, so these baselines
            // let each tick report only the bytes moved since the connection started.
            AdsCacheData.lastDownload = TrafficStats.getTotalRxBytes();
            AdsCacheData.lastUpload = TrafficStats.getTotalTxBytes();
            // Runs for 24 hours with one tick per second; onFinish does nothing, so after that the
            // counters simply stop updating.
            connectionTimer = new CountDownTimer(24 * 60 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (AdsCacheData.timerTaskStop) {
                        cancel();
                        return;
                    }
                    long_milli_seconds += 1000;
                    // For example, at 3,725,000 ms the hours are 3,725,000 / 3,600,000 = 1 (mod
                    // 24), the minutes are 62 mod 60 = 2, and the seconds are 3,725 − 62 × 60 = 5;
                    // each part goes through the string_of_two_number resource before the parts
                    // are joined with colons.
                    AdsCacheData.StringCountDown = String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), long_milli_seconds / (60 * 60 * 1000) % 24) + ":" + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds) % 60) + ":" + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toSeconds(long_milli_seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds)));
                    // Uses the same three values as the line above, with h, m and s suffixes for
                    // the report text.
                    AdsCacheData.StringCountDownForReport = String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), long_milli_seconds / (60 * 60 * 1000) % 24) + "h " + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds) % 60) + "m " +
                            String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toSeconds(long_milli_seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds))) + "s";
                    AdsCacheData.LongCountDown = long_milli_seconds;
                    MMKV mmkvWithID = MMKV.mmkvWithID("vpn_settings");

                    // Falls back to 5 minutes when no limit has been stored.
                    int time = mmkvWithID.decodeInt("auto_disconnect_time", 5);
                    // Each tick subtracts the baselines taken in startTimer, giving running totals
                    // since the connection started rather than per-second rates.
                    AdsCacheData.download = TrafficStats.getTotalRxBytes() - AdsCacheData.lastDownload;
                    AdsCacheData.upload = TrafficStats.getTotalTxBytes() - AdsCacheData.lastUpload;
                    Intent intent1 = new Intent("fast_pro_connect_time_broadcast");
                    intent1.setPackage(getPackageName());
                    sendBroadcast(intent1);
                    // Auto-disconnect once the configured number of minutes has elapsed
                    if (AdsCacheData.LongCountDown >= time * 60 * 1000) {
                        Intent intent = new Intent("home_fragment_broadcast");
                        intent.putExtra("broadcast_type", 1);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        RennoNorApplication.firstRun = false;
                        RennoNorApplication.switchNightMode = false;
                        if (RennoNorApplication.agreement == 1 || RennoNorApplication.agreement == 0 || RennoNorApplication.agreement == 3) {
                            try {
                                OpenVPNService.stopVPN();
                                if (HomeFragment.timeOutTimer != null) {
                                    HomeFragment.timeOutTimer.cancel();
                                }
                                RennoNorApplication.vpnProcessIsStart = false;
                                // connectionTimer is cancelled but not set to null here, so a
                                // later startTimer or CONNECT_STOP still cancels it and zeroes
                                // long_milli_seconds.
                                if (connectionTimer != null) {
                                    connectionTimer.cancel();
                                }
                                RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                RennoNorApplication.vpnProcessIsStart = false;
                                RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
                                if (HomeFragment.timeOutTimer != null) {
                                    HomeFragment.timeOutTimer.cancel();
                                }
                            }
                        } else {
                            try {
                                Context applicationContext = getApplicationContext();
                                Intent serviceIntent = new Intent(applicationContext, CharonVpnService.class);
                                serviceIntent.setPackage(getPackageName());
                                serviceIntent.setAction(CharonVpnService.DISCONNECT_ACTION);
                                applicationContext.startService(serviceIntent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Placed in finally, so the home-screen broadcast and the timer
                                // cancellation happen even if startService throws.
                                Intent intent2 = new Intent("home_fragment_broadcast");
                                intent2.putExtra("broadcast_type", 1);
                                intent2.setPackage(getPackageName());
                                sendBroadcast(intent2);
                                if (connectionTimer != null) {
                                    connectionTimer.cancel();
                                }
                            }
                        }

                        // Resets the shared display values so that readers of AdsCacheData see a
                        // zero duration after the automatic disconnect.
                        AdsCacheData.StringCountDown = "00:00:00";
                        AdsCacheData.StringCountDownForReport = "00:00:00";
                        AdsCacheData.LongCountDown = 0;
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Only unregisters the receiver; it leaves the timer running and the service alive.
     */
    public void exit() {
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
