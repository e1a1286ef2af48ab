/*
 * Broadcasts the ad-config load state to registered listeners and replays the latest state,
 * starting from FAILED, to each new listener. Every method locks on the class, so callbacks run
 * while that lock is held.
 */
package com.rennonor.vpn.adapter;

import com.rennonor.vpn.api.AdsConfigListenerInterface;

import java.util.Iterator;
import java.util.Vector;

public class AdsGetConfigStatus {
    private static Vector<AdsConfigListenerInterface> stateListener = new Vector<>();
    private static AdsConfigListenerInterface.State lastState = AdsConfigListenerInterface.State.FAILED;

    public static synchronized void addStateListener(AdsConfigListenerInterface listener) {
        // A listener that is already registered is ignored and gets no replay.
        if (!stateListener.contains(listener)) {
            stateListener.add(listener);
            listener.onStateChange(lastState);
        }
    }

    public static synchronized void removeStateListener(AdsConfigListenerInterface listener) {
        stateListener.remove(listener);
    }

    public static synchronized void updateState(AdsConfigListenerInterface.State state) {
        lastState = state;
        // A copy of the list, so a listener may add or remove listeners from its callback.
        Iterator<AdsConfigListenerInterface> it = new Vector<>(stateListener).iterator();
        while (it.hasNext()) {
            it.next().onStateChange(state);
        }
    }
}
