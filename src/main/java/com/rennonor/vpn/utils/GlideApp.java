/*
 * Static entry point that returns Glide's request manager for the given context, adding nothing of
 * its own.
 */
package com.rennonor.vpn.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {
    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
