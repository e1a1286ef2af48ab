package com.rennonor.vpn.data.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Thread-safe in-memory map. Values that implement IRecycleInterface are recycled when the cache
 * drops them (remove, clear, or replaced by put).
 */
public class MemoryCache<K, V> {

    public interface IRecycleInterface {
        void recycle();
    }

    private final Map<K, V> mMap = new HashMap<>();
    /**
     * Starts true: put replaces existing entries until allowUpdate(false) is called. A key not yet
     * present is always inserted.
     */
    private boolean mAllowUpdate = true;

    /**
     * With updates disallowed, put leaves an existing entry for the key as it is.
     */
    public synchronized void allowUpdate(boolean allow) {
        mAllowUpdate = allow;
    }

    public synchronized void put(K key, V value) {
        // Returning here leaves the old value in place and does not recycle the rejected one.
        if (!mAllowUpdate && mMap.containsKey(key)) {
            return;
        }
        V old = mMap.put(key, value);
        // Putting the same instance again must not recycle it, since the map still holds it.
        if (old != value) {
            recycle(old);
        }
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void remove(K key) {
        // A missing key gives null here, and recycle ignores null because null is no instance of
        // anything.
        recycle(mMap.remove(key));
    }

    public synchronized boolean contains(K key) {
        return mMap.containsKey(key);
    }

    public synchronized void clear() {
        // Values are recycled before the map is emptied; clearing first would leave nothing to
        // iterate.
        for (V value : mMap.values()) {
            recycle(value);
        }
        mMap.clear();
    }

    /**
     * Values that do not implement IRecycleInterface, and null, are just dropped.
     */
    private void recycle(V value) {
        if (value instanceof IRecycleInterface) {
            ((IRecycleInterface) value).recycle();
        }
    }
}
