/*
 * Single no-argument callback, upDateFinish, carrying no status or data.
 */
package com.rennonor.vpn.api

interface onUpDateConnectStatus {
    fun upDateFinish()
}
