// Stand-in for OpenVPN for Android's VpnStatus (a VPN engine needs a device): the state and byte-count
// listeners the stand-in engine reports to, on the main looper.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final List<StateListener> sStateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> sByteCountListeners = new CopyOnWriteArrayList<>();

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /**
     * OpenVPN for Android skips a listener that is already added and at once sends a new one the
     * last state; this stub adds duplicates and sends nothing until the next change.
     */
    public static void addStateListener(StateListener listener) {
        sStateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        sStateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        sByteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        sByteCountListeners.remove(listener);
    }

    static void updateStateString(String state, String message, ConnectionStatus level) {
        for (StateListener listener : sStateListeners) {
            listener.updateState(state, message, 0, level, null);
        }
    }

    static void updateByteCount(long in, long out, long diffIn, long diffOut) {
        for (ByteCountListener listener : sByteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
