/*
 * Two-method callback, onSuccess or onFailed, with no payload either way.
 */
package com.rennonor.vpn.api

interface AdsRefrashListenerInterface {
    fun onSuccess()
    fun onFailed()
}
