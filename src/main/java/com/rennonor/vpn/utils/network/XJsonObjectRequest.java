/*
 * Thin JsonObjectRequest subclass whose constructor passes the method, URL, optional JSON body and
 * both listeners to Volley unchanged, so any added behaviour comes from overriding its methods.
 */
package com.rennonor.vpn.utils.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The app's JSON request type; callers override getHeaders.
 */
public class XJsonObjectRequest extends JsonObjectRequest {
    public XJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
