/*
 * Callback pair that reports success or failure without passing any data.
 */
package com.rennonor.vpn.api

interface TKInfoListenerInterface {
    fun onSuccess()

    fun onFailed()
}
