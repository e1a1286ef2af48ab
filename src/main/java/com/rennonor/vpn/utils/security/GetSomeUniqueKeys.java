package com.rennonor.vpn.utils.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rennonor.vpn.BuildConfig;
import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.utils.config.AppConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device and request identity: the app's own device id, the request headers and the token
 * request's plaintext.
 */
public class GetSomeUniqueKeys {
    private static final String APP_ID = "10016";
    private static String uniqueId;

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same until
     * the app data is cleared.
     */
    public static synchronized String getUniqueId(Context context) {
        // After the first read the id is held in the static field, so the preferences are read
        // once per process.
        if (uniqueId == null) {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences("unique_keys", Context.MODE_PRIVATE);
            uniqueId = sp.getString("unique_id", null);
            if (uniqueId == null) {
                // A UUID without its dashes, 32 hex characters.
                uniqueId = UUID.randomUUID().toString().replace("-", "");
                // apply writes in the background. The static value is returned meanwhile.
                sp.edit().putString("unique_id", uniqueId).apply();
            }
        }
        return uniqueId;
    }

    /**
     * A new mutable map each call, so callers may add their own headers.
     */
    public static Map<String, String> getHead() {
        Map<String, String> head = new HashMap<>();
        head.put("appId", APP_ID);
        head.put("packageName", BuildConfig.APPLICATION_ID);
        // deviceId and accessToken are left out until they are known.
        if (RennoNorApplication.device_id != null) {
            head.put("deviceId", RennoNorApplication.device_id);
        }
        if (AdsCacheData.configInfo != null && AdsCacheData.configInfo.getAccessToken() != null) {
            head.put("accessToken", AdsCacheData.configInfo.getAccessToken());
        }
        return head;
    }

    /**
     * JSON the token request encrypts; the timestamp is corrected by the stored server time
     * offset.
     */
    public static String getToken() {
        JSONObject token = new JSONObject();
        token.put("appId", APP_ID);
        token.put("packageName", BuildConfig.APPLICATION_ID);
        // fastjson's toJSONString leaves out null values, so a missing device id drops the key.
        token.put("deviceId", RennoNorApplication.device_id);
        // For example, a stored offset of 5000 sends a time 5 s ahead of the device clock.
        token.put("timestamp", System.currentTimeMillis() + AppConfiguration.getDifferenceT());
        return token.toJSONString();
    }

    /**
     * This is a blocking Play services call, so it must run off the main thread. It throws when
     * the id cannot be read.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
