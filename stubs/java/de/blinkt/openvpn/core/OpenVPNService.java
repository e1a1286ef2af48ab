// Stand-in for OpenVPN for Android's OpenVPNService (a VPN engine needs a device): a bound service whose
// engine moves no packets: it reports a connecting state, then CONNECTED with this app's byte counts since
// then every second, and NOPROCESS when stopped, all on the main looper.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static Handler sEngine; // set while a tunnel is up or coming up

    public static synchronized void connect() {
        if (sEngine != null) {
            sEngine.removeCallbacksAndMessages(null);
        }
        Handler engine = sEngine = new Handler(Looper.getMainLooper());
        engine.post(() -> {
            VpnStatus.updateStateString("WAIT", "Waiting for server reply", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            engine.post(() -> {
                VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                long rxStart = rxBytes(), txStart = txBytes();
                engine.postDelayed(new Runnable() {
                    private long mIn, mOut;

                    @Override
                    public void run() {
                        long in = rxBytes() - rxStart, out = txBytes() - txStart;
                        VpnStatus.updateByteCount(in, out, in - mIn, out - mOut);
                        mIn = in;
                        mOut = out;
                        engine.postDelayed(this, 1000);
                    }
                }, 1000);
            });
        });
    }

    public static synchronized boolean stopVPN() throws RemoteException {
        if (sEngine == null) {
            return false;
        }
        sEngine.removeCallbacksAndMessages(null);
        sEngine.post(() -> VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED));
        sEngine = null;
        return true;
    }

    private static long rxBytes() {
        return Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
    }

    private static long txBytes() {
        return Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!START_SERVICE.equals(intent.getAction())) {
            return null;
        }
        return new IOpenVPNServiceInternal.Stub() {
            @Override
            public boolean stopVPN(boolean replaceConnection) throws RemoteException {
                // replaceConnection is ignored here, unlike the library's service, which passes it
                // to its management connection.
                return OpenVPNService.stopVPN();
            }
        };
    }
}
