/*
 * Callback that receives one of three ads-config states: SUCCESS, FAILED or FINISH.
 */
package com.rennonor.vpn.api

interface AdsConfigListenerInterface {

    fun onStateChange(state: State)
    enum class State {
        SUCCESS, FAILED, FINISH
    }
}
