/*
 * StringRequest subclass that changes only how a response body becomes text; the method, URL and
 * listeners go to Volley as given.
 */
package com.rennonor.vpn.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * StringRequest that reads every body as UTF-8, whatever charset the response names.
 */
public class XStringRequest extends StringRequest {
    public XStringRequest(int method, String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes the raw body bytes as UTF-8, ignoring any charset named in the Content-Type
        // header.
        String parsed = new String(response.data, StandardCharsets.UTF_8);
        // Cache entries are still built from the response headers, as StringRequest would build
        // them.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
