/*
 * A status-update completion callback that does nothing when invoked.
 */
package com.rennonor.vpn.ui.fragment

import com.rennonor.vpn.api.onUpDateConnectStatus

internal class StartVpnCallback : onUpDateConnectStatus {
    override fun upDateFinish() = Unit
}
