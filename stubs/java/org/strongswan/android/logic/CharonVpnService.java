// Stand-in for strongSwan's CharonVpnService (a VPN engine needs a device): started with DISCONNECT_ACTION it
// disconnects the running VpnStateService.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CharonVpnService extends Service {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.CharonVpnService.DISCONNECT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnStateService state = VpnStateService.getInstance();
        if (intent != null && DISCONNECT_ACTION.equals(intent.getAction()) && state != null) {
            state.disconnect();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
