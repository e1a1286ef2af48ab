package com.rennonor.vpn.ui.activity

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.rennonor.vpn.bus.ActivityManager
import com.rennonor.vpn.utils.config.LanguageUtils

/**
 * Base of the app's screens: each one runs in the stored language and is tracked by
 * ActivityManager from onCreate to onDestroy, so exit() can close them all.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Below API 24 the context passes unwrapped, so the stored language is not applied through
        // it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate and removed before super.onDestroy, so the list holds
        // only screens between those two calls.
        ActivityManager.getActivityManager().addActivity(this)
    }

    override fun onDestroy() {
        ActivityManager.getActivityManager().removeActivity(this)
        super.onDestroy()
    }
}
