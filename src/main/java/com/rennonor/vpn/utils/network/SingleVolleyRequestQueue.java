package com.rennonor.vpn.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        // The application context means these process-wide queues never hold an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Each newRequestQueue starts its own dispatcher threads, so token requests run even while
        // the main queue is busy.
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

    /**
     * Runs whenFinished once the request, added to the app's queue, has finished, whether it
     * succeeded or failed; Volley calls it after the request's own response or error listener.
     * The listener then leaves the queue by a post, after the queue has finished notifying its
     * listeners, because removing it during that loop would throw.
     */
    public <T> void whenFinished(Request<T> request, Runnable whenFinished) {
        // Only the app's queue is watched, so a request added with addToRequestQueueForToken never
        // triggers this. Register before the request finishes, or whenFinished never runs.
        mRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<T>() {
            @Override
            public void onRequestFinished(Request<T> finished) {
                // The listener sees every request of the queue and matches this one by identity.
                if (finished == request) {
                    new Handler(Looper.getMainLooper()).post(() -> mRequestQueue.removeRequestFinishedListener(this));
                    whenFinished.run();
                }
            }
        });
    }
}
