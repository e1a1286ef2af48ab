// Stand-in for strongSwan's VpnStateService (a VPN engine needs a device): a bound service holding the tunnel
// state; it goes CONNECTING then CONNECTED when VpnProfileControlActivity starts a profile, and DISCONNECTING
// then DISABLED on disconnect(), telling its listeners on the main looper.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {
    private static VpnStateService sInstance;
    private final List<VpnStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState = State.DISABLED;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    // The running service, or null: how the stand-in control activity and CharonVpnService reach it.
    public static VpnStateService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public State getState() {
        return mState;
    }

    public void connect() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            setState(State.CONNECTING);
            mHandler.post(() -> setState(State.CONNECTED));
        });
    }

    /**
     * strongSwan's disconnect starts CharonVpnService with DISCONNECT_ACTION; here the state steps
     * are posted directly.
     */
    public void disconnect() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            if (mState != State.DISABLED) {
                setState(State.DISCONNECTING);
                mHandler.post(() -> setState(State.DISABLED));
            }
        });
    }

    private void setState(State state) {
        mState = state;
        for (VpnStateListener listener : mListeners) {
            listener.stateChanged();
        }
    }
}
