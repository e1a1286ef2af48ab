/*
 * Callback that delivers a LocalInfo on success, or a bare failure signal.
 */
package com.rennonor.vpn.api

import com.rennonor.vpn.data.dao.LocalInfo

interface LocalInfoListenerInterface {
    fun onSuccess(localInfo: LocalInfo)

    fun onFailed()
}
