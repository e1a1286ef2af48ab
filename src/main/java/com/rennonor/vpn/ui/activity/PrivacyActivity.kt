package com.rennonor.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rennonor.vpn.R
import com.rennonor.vpn.data.dao.MessageEvent
import com.rennonor.vpn.utils.config.AppAPI
import com.rennonor.vpn.utils.config.AppConfiguration
import com.rennonor.vpn.utils.config.LanguageUtils

import org.greenrobot.eventbus.EventBus

/**
 * First-run consent. The links open the privacy policy and the terms in the current language;
 * accepting marks the user as not new and lets the waiting splash go on.
 */
class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        findViewById<View>(R.id.tv_privacy)?.setOnClickListener { openPage(AppAPI.PRIVACY) }
        findViewById<View>(R.id.tv_terms)?.setOnClickListener { openPage(AppAPI.TERMS) }
        findViewById<View>(R.id.btn_accept)?.setOnClickListener {
            // Stored before the event is posted, so whatever reacts to it already reads the user
            // as not new.
            AppConfiguration.putIsNewUser(false)
            EventBus.getDefault().post(MessageEvent(true, PrivacyActivity::class.java))
            finish()
        }
    }

    private fun openPage(page: String) {
        // Lowercased language code of the stored locale, for example "en".
        val language = LanguageUtils.getSetLocale(this).language.lowercase()
        val intent = Intent(this, WebActivity::class.java)
        // Each page is a format pattern that takes that code as its only argument.
        intent.putExtra(WebActivity.EXTRA_URL, String.format(page, language))
        startActivity(intent)
    }
}
