package com.rennonor.vpn.utils.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide Volley queues: one for the app's requests and a second one for the token and
 * geo-IP requests, so those are not held up behind the others.
 */
public class SingleVolleyRequestQueue {
    private static SingleVolleyRequestQueue instance;
    private final RequestQueue mRequestQueue;
    private final RequestQueue mTokenRequestQueue;

    private SingleVolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mTokenRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingleVolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new SingleVolleyRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public <T> void addToRequestQueueForToken(Request<T> request) {
        mTokenRequestQueue.add(request);
    }
}
