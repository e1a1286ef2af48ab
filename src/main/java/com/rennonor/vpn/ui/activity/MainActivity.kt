package com.rennonor.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.api.BackHandledInterface
import com.rennonor.vpn.bus.ActivityManager
import com.rennonor.vpn.data.RepositoryProvider
import com.rennonor.vpn.manager.app.AppInitManager
import com.rennonor.vpn.service.ConnectInfoService
import com.rennonor.vpn.ui.fragment.HomeFragment

/**
 * Launcher. It hosts the navigation graph (splash, then home) and starts what the app needs once
 * per launch: the connection-info service, the remote config, the access token and the
 * subscription check.
 */
class MainActivity : BaseActivity(), BackHandledInterface {
    companion object {
        /**
         * Play licence key of the app's billing, the same one SubInfoActivity passes.
         */
        const val LICENSE_KEY = "YOUR_PLAY_LICENSE_KEY"
    }

    /**
     * Used by the drawer's restore row to reload the owned purchases.
     */
    var billingProcess: BillingProcessor? = null
    private var selectedFragment: HomeFragment? = null
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Started on every MainActivity creation; starting an already running service only
        // delivers another start to it.
        startService(Intent(this, ConnectInfoService::class.java))
        AppInitManager.getInstance(this).initRemoteConfig(this)
        RepositoryProvider.providerConfigRepository(RennoNorApplication.applicationContext).getToken(null)
        // All billing callbacks are ignored here. This processor is kept only so the drawer can
        // reload owned purchases.
        billingProcess = BillingProcessor(this, LICENSE_KEY, object : BillingProcessor.IBillingHandler {
            override fun onProductPurchased(productId: String, details: TransactionDetails?) {}

            override fun onPurchaseHistoryRestored() {}

            override fun onBillingError(errorCode: Int, error: Throwable?) {}

            override fun onBillingInitialized() {}
        })
        // SubInfoActivity reads the subscription status as soon as its billing is up; the check
        // broadcast then makes it compare that with the stored status and close itself.
        startActivity(Intent(this, SubInfoActivity::class.java))
        // Sent 2 s after SubInfoActivity is started, giving its billing time to come up before the
        // check arrives.
        mHandler.postDelayed({
            val intent = Intent(SubInfoActivity.CHECK_USER_SUB_STATUS)
            intent.putExtra(SubInfoActivity.CHECK_TYPE, SubInfoActivity.CHECK_UPDATE)
            // Limits delivery to this app's own receivers.
            intent.setPackage(packageName)
            sendBroadcast(intent)
        }, 2000)
    }

    override fun setSelectedFragment(backHandledFragment: HomeFragment?) {
        selectedFragment = backHandledFragment
    }

    /**
     * Once home is shown, back keeps the app running and moves it to the background through the
     * home fragment; on the splash it closes the screen.
     */
    override fun onBackPressed() {
        val fragment = selectedFragment
        // Copied into a local so the null check holds even if setSelectedFragment changes the
        // field.
        if (fragment != null) {
            fragment.mHandler.sendEmptyMessage(HomeFragment.CLOSE)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Closes every activity of the app.
     */
    fun exit() {
        // Only finishes the tracked screens; the process and its started service keep running.
        ActivityManager.getActivityManager().exit()
    }

    override fun onDestroy() {
        // Drops the pending check broadcast if this screen is destroyed within the 2 s delay.
        mHandler.removeCallbacksAndMessages(null)
        billingProcess?.release()
        super.onDestroy()
    }
}
