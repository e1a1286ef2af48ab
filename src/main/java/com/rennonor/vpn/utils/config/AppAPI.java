/*
 * Holds the service base address, read from system property rennonor.api with a fixed fallback,
 * and three page templates with one %s placeholder each.
 */
package com.rennonor.vpn.utils.config;

import android.util.Log;

public class AppAPI {
    /**
     * Resolved once at class load, so later property changes are not seen.
     */
    public static final String API = getAPI();


    public static final String PRIVACY = "https://files.sample-host.example/doc/%s/PrivacyPolicy.html";

    public static final String TERMS = "https://files.sample-host.example/doc/%s/TermsOfService.html";

    public static final String HELP = "https://files.sample-host.example/doc/%s/Help.html";




    public static String getAPI() {
        Log.d("API_TYPE", "release");
        return System.getProperty("rennonor.api", "https://service.sample-host.example/");
    }
}
