/*
 * Keeps the latest ad-load event as four fields and broadcasts each new event to registered
 * listeners, replaying the latest one to each listener as it is added. The fields start at the
 * same values that removeStateListener resets them to.
 */
package com.rennonor.vpn.adapter;

import com.rennonor.vpn.api.AdLoadListenerInterface;
import com.rennonor.vpn.data.cache.AdsCacheData;

import java.util.Iterator;
import java.util.Vector;

public class AdsStatus {
    private static AdsCacheData.AdSource lastAdSource = AdsCacheData.AdSource.AdMob;
    private static Vector<AdLoadListenerInterface> stateListener = new Vector<>();
    private static AdLoadListenerInterface.State lastState = AdLoadListenerInterface.State.NONE;
    private static AdsCacheData.Position lastPosition = AdsCacheData.Position.SPLASHAD;
    private static AdsCacheData.AdType lastType = AdsCacheData.AdType.INTERSTITIALAD;

    public static synchronized void addStateListener(AdLoadListenerInterface listener) {
        if (!stateListener.contains(listener)) {
            stateListener.add(listener);
            listener.onStateChange(lastState, lastPosition, lastType, lastAdSource);
        }
    }

    public static synchronized void removeStateListener(AdLoadListenerInterface listener) {
        // Broadcasts the reset event to every listener, including the one being removed, before
        // removing it; the reset also becomes the event replayed to the next listener added.
        updateState(AdLoadListenerInterface.State.NONE, AdsCacheData.Position.SPLASHAD, AdsCacheData.AdType.INTERSTITIALAD, AdsCacheData.AdSource.AdMob);
        stateListener.remove(listener);
    }

    public static synchronized void cleanStateListener() {
        // Unlike removal, clearing sends no reset, so the last event is still replayed to
        // listeners added later.
        stateListener.clear();
    }

    /**
     * All four fields are replaced together so that a replay never mixes values from different
     * events. Listeners are notified from a copy of the list, so one may add or remove listeners
     * from its callback.
     */
    public static synchronized void updateState(AdLoadListenerInterface.State state, AdsCacheData.Position position, AdsCacheData.AdType type, AdsCacheData.AdSource adSource) {
        lastState = state;
        lastPosition = position;
        lastType = type;
        lastAdSource = adSource;
        Iterator<AdLoadListenerInterface> it = new Vector<>(stateListener).iterator();
        while (it.hasNext()) {
            it.next().onStateChange(state, position, type, adSource);
        }
    }
}
