/*
 * Shows a web page, whose address arrives as the EXTRA_URL intent extra, in a WebView that is
 * built in code and placed into the layout's webview_content container. onCreate inflates the
 * layout, then initView looks up the container and back row, then initData wires the back row,
 * configures and loads the WebView and attaches it. onDestroy releases the WebView.
 */
package com.rennonor.vpn.ui.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.rennonor.vpn.R

class WebActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key; its string value is passed straight to loadUrl.
         */
        const val EXTRA_URL = "intent_url"
    }

    private var webView: WebView? = null
    private var webViewContent: LinearLayout? = null
    private var llBack: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // initView must run before initData, since initData uses the views it finds; a view that
        // is not found stays null and the safe calls on it simply skip.
        initView()
        initData()
    }

    private fun initView() {
        try {
            webViewContent = this.findViewById<LinearLayout>(R.id.webview_content)
            llBack  = findViewById(R.id.ll_web_back)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun initData() {
        llBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        try {
            webView = WebView(this)
            // Keep link navigation inside this WebView
            webView?.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    webView?.loadUrl(url)
                    return true
                }
            }

            val settings: WebSettings? = webView?.getSettings()
            settings?.javaScriptEnabled = true
            // 网页内容的宽度是否可大于WebView控件的宽度
            settings?.setUseWideViewPort(true)
            settings?.setDisplayZoomControls(false)
            settings?.setAllowFileAccess(false)
            // 设置出现缩放工具
            settings?.setSupportZoom(true)

            val stringExtra = intent.getStringExtra(EXTRA_URL)
            // If the extra is absent, !! throws; the catch below swallows it, so addView never
            // runs and no WebView appears on screen.
            webView?.loadUrl(stringExtra!!)
            webViewContent?.addView(webView)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView!!.destroy()
        }
    }
}
