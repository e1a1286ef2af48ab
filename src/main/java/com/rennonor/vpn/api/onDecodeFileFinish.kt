package com.rennonor.vpn.api

/**
 * Completion of decoding a file; oldfile names the file that was processed.
 */
interface onDecodeFileFinish {

    /**
     * @param oldfile 旧文件
     * @param statue  加载是否成功
     */
    fun onFinish(proxyType: Int?, oldfile: String?, statue: STATUS)

    /**
     * Failure kinds: busy, bad JSON, bad link, or no file.
     */
    enum class STATUS {
        BUSYERROR,
        SUCCESS,
        JSONERROR,
        LINKERROR,
        FILENULLERROR
    }
}
