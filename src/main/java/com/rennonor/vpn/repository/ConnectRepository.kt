/*
 * Fetches a connection config for the node saved in the "connection_data" MMKV store and reports
 * the result through an onDecodeFileFinish callback, and also sends connection status reports to
 * the server. getConnectFile builds a query URL and queues a Volley GET on a background pool. Its
 * response listener writes the config and protocol back into MMKV, and a whenFinished callback on
 * the same queue later reads them, decodes the config and reports success. Busy servers and
 * request errors trigger upDateConnectStatus with status 3 and report an error status instead.
 * Both methods read their node data from the same MMKV keys that the rest of the app writes.
 */
package com.rennonor.vpn.repository

import android.content.Context
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.api.onDecodeFileFinish
import com.rennonor.vpn.api.onUpDateConnectStatus
import com.rennonor.vpn.utils.LocalThreadPools
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppAPI
import com.rennonor.vpn.utils.data.GlobalContent
import com.rennonor.vpn.utils.network.SingleVolleyRequestQueue
import com.rennonor.vpn.utils.network.XStringRequest
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV
import java.net.URLEncoder

/**
 * Singleton with a private constructor; obtain it only through getInstance.
 */
class ConnectRepository private constructor() {

    /**
     * Relative path that upDateConnectStatus appends to AppAPI.API.
     */
    private val CONNECTLINK = "app/v2/user/connect"

    private var mFirebaseAnalytics: FirebaseAnalytics? = null


    /**
     * Returns at once and does the network work on a pool thread. type is sent as the protocol
     * parameter, and fileStatus receives one of LINKERROR, BUSYERROR, JSONERROR, SUCCESS or
     * FILENULLERROR.
     */
    fun getConnectFile(
        context: Context,
        type: Int,
        fileStatus: onDecodeFileFinish
    ) {
        val mmkv = MMKV.mmkvWithID("connection_data")
        // The "NULL" default marks that no node has been selected yet.
        val idNow = mmkv.decodeString("id", "NULL")

        val link = AppAPI.API + "app/v2/vpn/clientInfo"
        // Without a node id no request is sent. LINKERROR is reported only when a connection is
        // present, so while offline the callback is never called.
        if (link.equals("NULL", ignoreCase = true) || idNow == null || idNow == "NULL") {
            if (Utils.hasInternetConnection(context))
                fileStatus.onFinish(
                    null,
                    null,
                    onDecodeFileFinish.STATUS.LINKERROR
                )
            return
        }
        // The separator depends on whether the link already has a query. For example, with type 2
        // and node id 7 the URL ends in "&protocol=2&nodeId=7".
        val tempLink: String?
        tempLink = if (link.contains("?")) link + "&appId=" +
                "10016" + "&deviceId=" + GetSomeUniqueKeys.getUniqueId(
            context
        ) + "&protocol=" + type + "&nodeId=" + idNow else link + "?appId=" +
                "10016" + "&deviceId=" + GetSomeUniqueKeys.getUniqueId(
            context
        ) + "&protocol=" + type + "&nodeId=" + idNow

        // Builds the request and queues it off the caller's thread; the listeners run wherever the
        // queue delivers results.
        val getFileRunnable = object : Runnable {
            override fun run() {
                // Set once this request's response has stored a new config file.
                var fileStored = false
                val request: XStringRequest = object : XStringRequest(
                    Request.Method.GET, tempLink,
                    Response.Listener { response: String ->
                        LogUtils.d("LINK_JSON", response)
                        val mmkv = MMKV.mmkvWithID("connection_data")
                        // The old config is cleared before parsing, so the finished listener below
                        // never decodes a file left over from an earlier node.
                        mmkv.removeValueForKey("file")
                        // A body that is empty or not JSON gives no status and is reported below as
                        // a JSON error.
                        val `object` = try { JSON.parseObject(response) } catch (e: Exception) { null }
                        // This is null when the body could not be parsed, so neither status branch
                        // below matches.
                        val status = `object`?.getString("status")
                        // A busy server is reported upstream as status 3 with reason SERVER_BUSY.
                        // No file is stored, so the finished callback returns early.
                        if (GlobalContent.SERVER_BUSY.equals(status, ignoreCase = true)) {
                            upDateConnectStatus(
                                context,
                                3,
                                "SERVER_BUSY",
                                object : onUpDateConnectStatus {
                                    override fun upDateFinish() {}
                                })
                            fileStatus.onFinish(
                                null,
                                null,
                                onDecodeFileFinish.STATUS.BUSYERROR
                            )
                        } else if ("200".equals(status, ignoreCase = true)) {
                            try {
                                // The data field holds a nested JSON string that is parsed again.
                                // Any exception while reading it falls to the catch and becomes
                                // JSONERROR.
                                val dataSource = `object`!!.getString("data")
                                val data =
                                    JSON.parseObject(dataSource)
                                // getIntValue yields 0 when the field is absent.
                                val filterType =
                                    data.getIntValue("protocol")
                                val contentFile =
                                    data.getString("clientInfo")
                                // These values are read back by the finished callback below rather
                                // than passed to it directly.
                                mmkv.encode("file", contentFile)
                                mmkv.encode(
                                    "proxy_type_from_server",
                                    filterType
                                )
                                // Set only after both writes succeed, so the finished callback
                                // never decodes a partial result.
                                fileStored = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                                fileStatus.onFinish(
                                    null,
                                    null,
                                    onDecodeFileFinish.STATUS.JSONERROR
                                )
                            }
                        } else
                            fileStatus.onFinish(null, null, onDecodeFileFinish.STATUS.JSONERROR)
                    },
                    Response.ErrorListener { error: VolleyError ->
                        upDateConnectStatus(
                            context,
                            3,
                            "Get_File_Error_$error",
                            object : onUpDateConnectStatus {
                                override fun upDateFinish() {}
                            })
                        // The analytics event carries the device id and the Volley error text.
                        val bundle = Bundle()
                        bundle.putString("device_id", RennoNorApplication.device_id)
                        bundle.putString("exception", "WA3$error")
                        mFirebaseAnalytics?.logEvent(
                            "app_param_error",
                            bundle
                        )
                        // Network failures are also reported as JSONERROR, the same status used
                        // for bad bodies.
                        fileStatus.onFinish(
                            null,
                            null,
                            onDecodeFileFinish.STATUS.JSONERROR
                        )
                    }
                ) {
                    // Every request carries the headers from getHead.
                    override fun getHeaders(): MutableMap<String, String> = GetSomeUniqueKeys.getHead()
                }

                // 2500 ms timeout, zero retries and a backoff multiplier of 1.0, so each request
                // is attempted exactly once.
                request.retryPolicy =
                    DefaultRetryPolicy(2500, 0, 1.0f)
                SingleVolleyRequestQueue.getInstance(context)
                    .addToRequestQueue(request)
                // This is the same singleton queue the request was added to, so whenFinished
                // observes that request.
                val mRequestQueue = SingleVolleyRequestQueue.getInstance(context)
                // Once this request is done, decode the config file its response stored and report
                // it; a failed request was already reported above.
                mRequestQueue.whenFinished(request) {
                    // Busy, error and non-200 paths have already called fileStatus, so this early
                    // return keeps the callback to one call per request.
                    if (!fileStored) return@whenFinished
                    // Connectivity is checked again here: if offline, FILENULLERROR is reported
                    // even though a file was stored.
                    if (Utils.hasInternetConnection(context)) {
                        val mmkv = MMKV.mmkvWithID("connection_data")
                        // The defaults "NULL" and -1 are used only if the keys were removed after
                        // fileStored was set.
                        val resultFile = mmkv.getString("file", "NULL")
                        val filterType = mmkv.getInt("proxy_type_from_server", -1)
                        val result = Utils.decodeSource(resultFile)
                        LogUtils.d("File_OP_CONFIG", result)
                        fileStatus.onFinish(
                            filterType,
                            result,
                            onDecodeFileFinish.STATUS.SUCCESS
                        )
                    } else
                        fileStatus.onFinish(
                            null,
                            null,
                            onDecodeFileFinish.STATUS.FILENULLERROR
                        )
                }
            }
        }
        // Runs the whole fetch on the shared local pool.
        LocalThreadPools.getInstance(context).execute(getFileRunnable)
    }


    /**
     * Sends type as the status code and failureReason URL-encoded as UTF-8. status.upDateFinish is
     * called once the request finishes, whether it succeeded or failed.
     */
    fun upDateConnectStatus(
        context: Context,
        type: Int,
        failureReason: String,
        status: onUpDateConnectStatus
    ) {
        val mmkv = MMKV.mmkvWithID("connection_data")

        // These values are read on the calling thread before the runnable is queued, so later
        // changes to the store do not affect this report.
        val idNow = mmkv.decodeString("id", "NULL")
        val serverIdNow = mmkv.decodeString("server_id", "NULL")
        val address = mmkv.decodeString("wg_address", "NULL")

        val upDateRunnable = object : Runnable {
            override fun run() {
                val device_id = GetSomeUniqueKeys.getUniqueId(context)
                // For example, a status of 3 with reason SERVER_BUSY adds
                // "&status=3&failureReason=SERVER_BUSY" after the node and server ids.
                var link = AppAPI.API.toString() + CONNECTLINK +
                        "?appId=" +
                        "10016" +
                        "&deviceId=" +
                        device_id +
                        "&nodeId=" +
                        idNow +
                        "&versionName=" +
                        context.getString(R.string.app_name_for_data) +
                        "/1.0.3" +
                        "&serverId=" +
                        serverIdNow +
                        "&status=" +
                        type +
                        "&failureReason=" + URLEncoder.encode(failureReason, "UTF-8")
                // The virtual address is added only when agreement is 2.
                if (RennoNorApplication.agreement == 2) {
                    link = "$link&virtualIp=$address"
                }
                LogUtils.d("upDateConnectStatus", link)
                val request: XStringRequest = object : XStringRequest(
                    Request.Method.GET, link,
                    Response.Listener { response: String ->
                        LogUtils.d("upDateConnectStatus", "$response------$type")
                    },
                    Response.ErrorListener { error: VolleyError ->
                        LogUtils.d("upDateConnectStatus", "----$error")
                    }
                ) {
                    override fun getHeaders(): MutableMap<String, String> = GetSomeUniqueKeys.getHead()
                }

                request.retryPolicy =
                    DefaultRetryPolicy(2500, 0, 1.0f)
                SingleVolleyRequestQueue.getInstance(context)
                    .addToRequestQueue(request)
                val mRequestQueue = SingleVolleyRequestQueue.getInstance(context)
                // The response is only logged; the callback signals that the request completed,
                // not that it succeeded.
                mRequestQueue.whenFinished(request) { status.upDateFinish() }
            }
        }
        LocalThreadPools.getInstance(context).execute(upDateRunnable)
    }

    companion object {
        @Volatile
        private var instance: ConnectRepository? = null

        fun getInstance(): ConnectRepository {
            return instance ?: synchronized(this) {
                instance ?: ConnectRepository().also { instance = it }
            }
        }
    }
}
