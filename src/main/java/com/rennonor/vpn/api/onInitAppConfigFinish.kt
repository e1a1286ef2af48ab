/*
 * Completion callback whose only argument reports SUCCESS or ERROR.
 */
package com.rennonor.vpn.api

interface onInitAppConfigFinish {
    /**
     * @param statue  加载是否成功
     */
    fun onFinish(statue: STATUS)

    enum class STATUS {
        SUCCESS, ERROR
    }
}
