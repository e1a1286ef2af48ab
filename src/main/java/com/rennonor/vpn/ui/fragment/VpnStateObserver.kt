/*
 * Mirrors ConnectStatusObserver for strongSwan VpnStateService states. CONNECTED runs the same
 * connect sequence. DISABLED runs the disconnect sequence with an "IKEV2_TIME_OUT" timeout report.
 * DISABLED is guarded only by firstRun, so it still runs while switchNightMode is set. Null and
 * any other state fall to the else branch and are ignored.
 */
package com.rennonor.vpn.ui.fragment

import androidx.lifecycle.Observer

import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.api.onUpDateConnectStatus
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.data.GlobalContent

import org.strongswan.android.logic.VpnStateService

internal class VpnStateObserver(
    private val fragment: HomeFragment
) : Observer<VpnStateService.State?> {
    override fun onChanged(state: VpnStateService.State?) {
        when (state) {
            VpnStateService.State.CONNECTED -> {
                // While either flag is true, a CONNECTED state changes nothing.
                if (!RennoNorApplication.firstRun && !RennoNorApplication.switchNightMode) {
                    // Cancelling the shared timeout timer stops it from firing after a successful
                    // connect.
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.startConnectTimer()
                    fragment.homeModel.setButtonStatue(true)
                    fragment.homeModel.setLoadingViewStatue(false)
                    RennoNorApplication.connection_status = GlobalContent.ConnectStatus.CONNECTED
                    fragment.homeModel.onConnectStatue()
                    // Unlike the string observer, the notification is updated after
                    // onConnectStatue rather than before it.
                    fragment.homeModel.updateNotification(fragment.city, "")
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
                    // The disconnect ad is preloaded only after a successful connect.
                    fragment.homeModel.loadAd(AdsCacheData.Position.DISCONNECTAD)
                }
            }

            VpnStateService.State.DISABLED -> {
                // switchNightMode is not checked here, so a disable still resets the UI while that
                // flag is set.
                if (!RennoNorApplication.firstRun) {
                    LogUtils.d("SW_STATUS", "断开")
                    HomeFragment.timeOutTimer.cancel()
                    fragment.homeModel.vpnProcessIsStart(false)
                    fragment.homeModel.setLoadingViewStatue(false)
                    // Only agreement value 4 sets the global status to DISCONNECTED here; values
                    // 0, 1 and 3 are handled by ConnectStatusObserver.
                    if (RennoNorApplication.agreement == 4) {
                        RennoNorApplication.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        fragment.homeModel.onConnectStatue()
                    }
                    fragment.homeModel.setButtonStatue(true)
                    fragment.homeModel.updateNotification(fragment.city, "")
                    fragment.homeModel.stopConnectTimer()
                    // With connectFailed set, code 3 and "IKEV2_TIME_OUT" are sent, and the flag
                    // is cleared only when upDateFinish runs; otherwise code 2 is sent.
                    if (fragment.connectFailed) {
                        fragment.homeModel.upDateConnectStatus(3, "IKEV2_TIME_OUT", object : onUpDateConnectStatus {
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

            else -> Unit
        }
    }
}
