/*
 * Callback that reports one of five ad states together with the ad's position, type and source.
 */
package com.rennonor.vpn.api

import com.rennonor.vpn.data.cache.AdsCacheData

interface AdLoadListenerInterface {
    /**
     * 广告状态更新接口
     */
    fun onStateChange(state: State, position: AdsCacheData.Position, type: AdsCacheData.AdType, adSource: AdsCacheData.AdSource)

    enum class State {
        CLOSE, FAILED, LOADED, SHOWED, NONE
    }
}
