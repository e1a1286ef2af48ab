package com.rennonor.vpn.ui.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.SwitchCompat

import com.rennonor.vpn.R
import com.tencent.mmkv.MMKV

/**
 * Edits the stored connection settings: auto-connect after the splash and LAN access while
 * connected. Each switch writes its value as soon as it changes.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
        bindSwitch(findViewById(R.id.sw_auto_connect), "allow_auto_connect")
        bindSwitch(findViewById(R.id.sw_allow_lan), "allow_lan")
    }

    private fun bindSwitch(switch: SwitchCompat?, key: String) {
        // Both switches use the "vpn_settings" store; a key never written reads as false.
        val settings = MMKV.mmkvWithID("vpn_settings")
        // The stored value is applied before the listener is attached, so it is not written back
        // on open.
        switch?.isChecked = settings.decodeBool(key, false)
        switch?.setOnCheckedChangeListener { _, isChecked -> settings.encode(key, isChecked) }
    }
}
