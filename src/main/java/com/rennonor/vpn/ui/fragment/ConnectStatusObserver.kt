/*
 * Drives a HomeFragment's homeModel from string status updates. "CONNECTED" starts the connect
 * timer, marks the global status connected, reports it, shows the connect ad and preloads the
 * disconnect ad. "NOPROCESS" resets the loading view, button and timer, and reports either a
 * timeout or a normal stop. Both branches do nothing while RennoNorApplication.firstRun or
 * switchNightMode is set. Any other string, or null, matches no branch and has no effect.
 */
package com.rennonor.vpn.ui.fragment

import androidx.lifecycle.Observer

import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.api.onUpDateConnectStatus
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.data.GlobalContent

/**
 * Holds the fragment so each status change can reach its homeModel, city, connectFailed flag and
 * refreshData.
 */
internal class ConnectStatusObserver(
    private val fragment: HomeFragment
) : Observer<String?> {
    override fun onChanged(status: String?) {
        when (status) {
            "CONNECTED" -> {
                // While either flag is true the event is dropped entirely, so no timer,
                // notification or report changes.
                if (!RennoNorApplication.firstRun && !RennoNorApplication.switchNightMode) {
                    // The shared timeout timer is cancelled first so it cannot fire after the
                    // connection has come up.
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.startConnectTimer()
                    fragment.homeModel.setButtonStatue(true)
                    fragment.homeModel.setLoadingViewStatue(false)
                    fragment.homeModel.updateNotification(fragment.city, "")
                    RennoNorApplication.connection_status = GlobalContent.ConnectStatus.CONNECTED
                    fragment.homeModel.onConnectStatue()
                    fragment.homeModel.upDateConnectStatus(1, object : onUpDateConnectStatus {
                        override fun upDateFinish() {
                            LogUtils.d("CONNECT_STATUS", "连接成功")
                        }
                    })
                    fragment.homeModel.showAd(
                        fragment,
                        AdsCacheData.Position.CONNECTAD,
                        true
                    )
                    fragment.refreshData()
                    // The disconnect ad is requested only here, after a successful connection.
                    fragment.homeModel.loadAd(AdsCacheData.Position.DISCONNECTAD)
                }
            }

            "NOPROCESS" -> {
                if (!RennoNorApplication.firstRun && !RennoNorApplication.switchNightMode) {
                    LogUtils.d("OP_STATUS", "断开")
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.vpnProcessIsStart(false)
                    fragment.homeModel.setLoadingViewStatue(false)
                    // Only agreement values 0, 1 and 3 set the global status to DISCONNECTED here;
                    // VpnStateObserver handles value 4. For any other value the status is left
                    // unchanged while the UI still resets.
                    if (RennoNorApplication.agreement == 1 || RennoNorApplication.agreement == 3 || RennoNorApplication.agreement == 0) {
                        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        fragment.homeModel.onConnectStatue()
                    }
                    fragment.homeModel.setButtonStatue(true)
                    fragment.homeModel.updateNotification(fragment.city, "")
                    fragment.homeModel.stopConnectTimer()
                    // When connectFailed is set, code 3 with "OPEN_TIME_OUT" is sent, and the flag
                    // is cleared only inside upDateFinish, so it stays true until the callback
                    // runs; otherwise code 2 is sent.
                    if (fragment.connectFailed) {
                        fragment.homeModel.upDateConnectStatus(3, "OPEN_TIME_OUT", object : onUpDateConnectStatus {
                            override fun upDateFinish() {
                                fragment.connectFailed = false
                            }
                        })
                    } else {
                        fragment.homeModel.upDateConnectStatus(2, object : onUpDateConnectStatus {
                            override fun upDateFinish() {}
                        })
                    }
                    fragment.refreshData()
                }
            }
        }
    }
}
