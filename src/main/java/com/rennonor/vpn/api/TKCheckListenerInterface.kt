/*
 * Single no-argument completion callback with no success or failure distinction.
 */
package com.rennonor.vpn.api

interface TKCheckListenerInterface {
    /**
     * token相关接口完成
     */
    fun onfinish()
}
