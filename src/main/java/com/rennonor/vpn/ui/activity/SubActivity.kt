/*
 * Keeps the subscribed flag in AdsCacheData.subUSER, which is set on a purchase and recomputed
 * from Play once billing initializes; each callback redraws the status line from it. The processor
 * is created only after the plan rows exist and is released in onDestroy. Purchase results come
 * back through onActivityResult and are handed to the processor first.
 */
package com.rennonor.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.rennonor.vpn.R
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.utils.data.GlobalContent

/**
 * Subscription screen: one row per plan of GlobalContent.subsSKUS, a tap subscribes through
 * Google Play billing. The status line shows whether the user is subscribed; without a billing
 * service nothing can be bought and it stays on free.
 */
class SubActivity : BaseActivity(), BillingProcessor.IBillingHandler {
    /**
     * Created at the end of onCreate; rows call it with a safe call, so a null processor makes the
     * != true check pass and the tap only redraws the status.
     */
    private var billingProcessor: BillingProcessor? = null
    private var tvSubStatus: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)
        tvSubStatus = findViewById(R.id.tv_sub_status)
        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }
        val llPlans = findViewById<LinearLayout>(R.id.ll_plans)
        for (sku in GlobalContent.subsSKUS) {
            val plan = TextView(this)
            // The row shows the raw plan identifier, with no price or title.
            plan.text = sku
            plan.setPadding(40, 30, 40, 30)
            plan.setOnClickListener {
                // subscribe() refuses while billing is not connected, so the status stays unpaid.
                if (billingProcessor?.subscribe(this, sku) != true) {
                    showStatus()
                }
            }
            llPlans?.addView(plan)
        }
        // Shows the cached status at once, before billing answers; onBillingInitialized corrects
        // it afterwards.
        showStatus()
        billingProcessor = BillingProcessor(this, MainActivity.LICENSE_KEY, this)
    }

    private fun showStatus() {
        tvSubStatus?.setText(if (AdsCacheData.subUSER) R.string.string_account_vip else R.string.string_account_free)
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        AdsCacheData.subUSER = true
        showStatus()
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showStatus()
    }

    override fun onBillingInitialized() {
        // True if any listed plan is subscribed, otherwise false, so it can also clear a stale
        // true; an empty plan list yields false.
        AdsCacheData.subUSER = GlobalContent.subsSKUS.any { billingProcessor?.isSubscribed(it) == true }
        showStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results the processor does not claim reach the default handling.
        if (billingProcessor?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        billingProcessor?.release()
        super.onDestroy()
    }
}
