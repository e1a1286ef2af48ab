/*
 * Loads the app's remote state through a single shared repository: geo-IP location, an access
 * token, the ad list, the app settings and a one-off device install report. Each public method
 * hands a Runnable to the LocalThreadPools executor, and that Runnable builds a Volley request and
 * adds it to the shared SingleVolleyRequestQueue, so callers return at once and results arrive
 * later in callbacks. Parsed results land in shared stores rather than return values:
 * AdsCacheData, AppConfiguration, ACache and MMKV. No call order is enforced here.
 */
package com.rennonor.vpn.repository

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.adapter.AdsGetConfigStatus
import com.rennonor.vpn.api.AdsConfigListenerInterface
import com.rennonor.vpn.api.LocalInfoListenerInterface
import com.rennonor.vpn.api.TKInfoListenerInterface
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.dao.AdsInfo
import com.rennonor.vpn.data.dao.ConfigInfo
import com.rennonor.vpn.data.dao.LocalInfo
import com.rennonor.vpn.utils.LocalThreadPools
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppAPI
import com.rennonor.vpn.utils.config.AppConfiguration
import com.rennonor.vpn.utils.data.ACache
import com.rennonor.vpn.utils.data.GlobalContent
import com.rennonor.vpn.utils.network.SingleVolleyRequestQueue
import com.rennonor.vpn.utils.network.XJsonObjectRequest
import com.rennonor.vpn.utils.network.XStringRequest
import com.rennonor.vpn.utils.security.AESUtil
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys
import com.tencent.mmkv.MMKV

/**
 * The constructor is private, so the only way to get an instance is getInstance. The context
 * passed to the first getInstance call is the one every request and store lookup uses from then
 * on.
 */
class ConfigRepository private constructor(private val context: Context) {

    companion object {
        @Volatile // 保证多线程可见性
        private var instance: ConfigRepository? = null

        /**
         * Double-checked locking: the unsynchronized read returns quickly once the instance
         * exists. The second check inside the lock stops two threads that both saw null from
         * building two instances. Context arguments on later calls are ignored.
         */
        fun getInstance(context: Context): ConfigRepository {
            return instance ?: synchronized(this) {
                instance ?: ConfigRepository(context).also { instance = it }
            }
        }
    }

    /**
     * Looks up location data for the given IP and reports it to the listener as a LocalInfo, or
     * calls onFailed. All work happens on a pool thread, and the listener is called from Volley's
     * response delivery, not from the caller's thread.
     */
    fun getLocalInfo(ip: String, localInfoListener: LocalInfoListenerInterface) {
        val runnableLocal = Runnable {
            val url = AppAPI.API + "app/v2/ip/get"
            // 该请求只构建，不加入队列
            val request: XStringRequest = object : XStringRequest(Request.Method.GET, url + "/" + ip,
                { response ->
                    try {
                        LogUtils.d("LOCAL_INFO_JSON_2", response)
                        val mainObject = JSON.parseObject(response)
                        val number = mainObject.getInteger("status")
                        if (number != null) {
                            if (number == 200) {
                                val page =
                                    JSON.parseObject(
                                        mainObject.getString("data"),
                                        LocalInfo.LocalInfoFromMain::class.java
                                    )
                                val localInfo = LocalInfo()
                                localInfo.setLocalInfoFromMain(page)
                                localInfoListener.onSuccess(localInfo)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, { error: VolleyError? ->
                    localInfoListener.onFailed()
                }
            ) {
                override fun getHeaders(): Map<String, String> {
                    val params = GetSomeUniqueKeys.getHead()
                    params["User-Agent"] =
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36"
                    return params
                }
            }

            val geoIpRequest: StringRequest =
                object : StringRequest(
                    Request.Method.GET,
                    System.getProperty("rennonor.geoip", "https://api-ipv4.ip.sb/") + "geoip/$ip",
                    { response ->
                        try {
                            LogUtils.d("LOCAL_INFO_JSON_1", response)
                            // Unlike the app's own endpoints, this response has no status/data
                            // wrapper, so the whole body is mapped straight onto
                            // LocalInfoFromMain. Any parse exception is routed to onFailed so the
                            // listener always hears back once.
                            val mainObject = JSON.parseObject(response,
                                LocalInfo.LocalInfoFromMain::class.java)
                            val localInfo = LocalInfo()
                            localInfo.setLocalInfoFromMain(mainObject)
                            localInfoListener?.onSuccess(localInfo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            localInfoListener?.onFailed()
                        }
                    }, { error ->
                        LogUtils.d("LOCAL_INFO_ERROR", error.message + "")
                        localInfoListener?.onFailed()
                    }) {
                    override fun getHeaders(): Map<String, String> {
                        val params = GetSomeUniqueKeys.getHead()
                        params["User-Agent"] =
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.105 Safari/537.36"
                        return params
                    }
                }
            // Only the ip.sb lookup is queued, on the token queue. Its errors are logged and
            // reported to the listener.
            SingleVolleyRequestQueue.getInstance(context).addToRequestQueueForToken(
                geoIpRequest)
        }
        // Only the request construction and enqueueing run on the pool; the network call itself
        // runs on Volley's threads.
        LocalThreadPools.getInstance(context).execute(runnableLocal)
    }

    /**
     * Fetches an access token and stores the parsed ConfigInfo in AdsCacheData.configInfo for
     * other code to read. The listener is optional. It gets onSuccess only when the server answers
     * with status 200, and onFailed on every other outcome.
     */
    fun getToken(tkInfoListenerInterface: TKInfoListenerInterface?) {
        val runnable_token =
            Runnable {
                val api_token =
                    AppAPI.API + "app/v2/accessToken/get"
                val tokenRequest: XStringRequest = object : XStringRequest(
                    Request.Method.POST, api_token,
                    { response ->
                        try {
                            val mainObject = JSON.parseObject(response)
                            val number = mainObject.getInteger("status")
                            // A missing status gives a null Int, which is not equal to 200, so it
                            // takes the else branch and calls onFailed instead of throwing.
                            if (number == 200) {
                                val configInfo = JSON.parseObject(
                                    mainObject.getString("data"),
                                    ConfigInfo::class.java
                                )
                                // 取token到缓存
                                AdsCacheData.configInfo = configInfo
                                LogUtils.d("TOKEN_GET_EXT", configInfo.expireTime.toString() + "")
                                tkInfoListenerInterface?.onSuccess()
                            } else {
                                tkInfoListenerInterface?.onFailed()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Parse errors, like a non-200 or missing status, report onFailed.
                            tkInfoListenerInterface?.onFailed()
                        }
                    }, { error: VolleyError? ->
                        tkInfoListenerInterface?.onFailed()
                    }
                ) {
                    override fun getHeaders(): Map<String, String> {
                        return super.getHeaders()
                    }

                    // The POST body is the Base64 result of AESUtil.encryptToBase64 called with
                    // GetSomeUniqueKeys.getToken() and GlobalContent.Token2. That text is sent as
                    // the raw body bytes under the JSON content type declared below.
                    override fun getBody(): ByteArray {
                        return AESUtil.encryptToBase64(GetSomeUniqueKeys.getToken(),
                            GlobalContent.Token2).toByteArray()
                    }

                    // Runs on Volley's network thread before the listener fires. The response Date
                    // header is passed to Utils.synServerDate first, then default string parsing
                    // produces the body that reaches the response lambda.
                    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                        if (response != null) {
                            Utils.synServerDate(response.headers["Date"])
                        }
                        return super.parseNetworkResponse(response)
                    }

                    // Both overrides return the same type, so the JSON content type is declared
                    // whichever of the two the queue consults.
                    override fun getBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }

                    override fun getPostBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }
                }
                // In Volley's DefaultRetryPolicy these arguments mean a 2500 ms timeout, zero
                // retries and a backoff multiplier of 1. A slow or failed token call therefore
                // reaches the error listener after one attempt.
                tokenRequest.setRetryPolicy(DefaultRetryPolicy(2500, 0, 1f))
                // Token requests go to the queue's separate token path, not the addToRequestQueue
                // path used by the ads and config calls.
                SingleVolleyRequestQueue.getInstance(context).addToRequestQueueForToken(tokenRequest)
            }
        LocalThreadPools.getInstance(context).execute(runnable_token)
    }

    /**
     * Fills AdsCacheData.adsInfoList and the stored ads JSON, either from the locally cached
     * ad-list response or from the network when no cached copy is returned. On success both paths
     * set AdsGetConfigStatus to SUCCESS; no failure state is set here.
     */
    fun getAdsConfig() {
        val runnableAdsConfig = Runnable {
            val aCache = ACache.get(context)
            // The cached value is the whole raw server response, not just the ads array, so it is
            // parsed with the same status/data/ads steps as the network branch.
            val adJson = aCache.getAsString("free_plus_ads_config")
            if (adJson != null) {
                try {
                    LogUtils.d("ADS_INFO_CACHE", adJson)
                    val mainObject = JSON.parseObject(adJson)
                    val number = mainObject.getInteger("status")
                    if (number != null) {
                        if (number == 200) {
                            val dataObject = JSON.parseObject(mainObject.getString("data"))
                            val dataJson = dataObject.getString("ads")
                            // adsPlatform is read with getIntValue, which in fastjson yields 0
                            // when the key is absent, so a response without it stores ad type 0.
                            AppConfiguration.putADType(dataObject.getIntValue("adsPlatform"))
                            AppConfiguration.putAdsInfoJson(
                                RennoNorApplication.applicationContext, dataJson)
                            val listAdsInfo = JSON.parseArray(
                                dataJson,
                                AdsInfo::class.java
                            )
                            //  解析数据到缓存
                            AdsCacheData.adsInfoList = java.util.ArrayList(listAdsInfo)
                            // Listeners are told SUCCESS only after adsInfoList has been replaced,
                            // so code reacting to the state change sees the new list.
                            AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.SUCCESS)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // 缓存为空 ， 重新网络请求
                val url =
                    AppAPI.API + "app/v2/ad/list?appId=" + "10016" + "&deviceId=" + GetSomeUniqueKeys.getUniqueId(
                        context)
                // The final URL has the form API + app/v2/ad/list?appId=10016&deviceId=<unique
                // id>&adsPlatform=-1.
                val urlNew = "$url&adsPlatform=-1"
                val stringRequest: XStringRequest = object : XStringRequest(
                    Request.Method.GET, urlNew,
                    { response ->
                        try {
                            Log.d("ADS_INFO_JSON", "--$response")
                            val mainObject = JSON.parseObject(response)
                            val number =
                                mainObject.getInteger("status")
                            if (number != null) {
                                if (number == 200) {
                                    //  取 ads 数据
                                    val dataObject =
                                        JSON.parseObject(mainObject.getString("data"))
                                    val dataJson = dataObject.getString("ads")
                                    AppConfiguration.putADType(
                                        dataObject.getIntValue("adsPlatform"))
                                    // A null or empty ads string skips caching, the list update
                                    // and the SUCCESS state. The ad type from adsPlatform has
                                    // already been stored by then.
                                    if (dataJson != null && dataJson.isNotEmpty()) {
                                        val aCache = ACache.get(context)
                                        AppConfiguration.putAdsInfoJson(
                                            RennoNorApplication.applicationContext, dataJson)
                                        val listAdsInfo = JSON.parseArray(
                                            dataJson,
                                            AdsInfo::class.java
                                        )
                                        // 解析数据到缓存
                                        aCache.put(
                                            "free_plus_ads_config",
                                            response,
                                            3600
                                        )
                                        // The response is cached before the list is published,
                                        // with 3600 passed as the entry's lifetime. Calls during
                                        // that window take the cached branch instead of hitting
                                        // the network.
                                        AdsCacheData.adsInfoList = java.util.ArrayList(listAdsInfo)
                                        AdsGetConfigStatus.updateState(AdsConfigListenerInterface.State.SUCCESS)
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }, {}) {
                    override fun getHeaders(): Map<String, String> {
                        return GetSomeUniqueKeys.getHead()
                    }
                }
                // The error listener passed above is empty, so a failed network fetch leaves the
                // previous list and state untouched and reports nothing.
                SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(stringRequest)
            }
        }
        LocalThreadPools.getInstance(context).execute(runnableAdsConfig)
    }


    /**
     * Collects the device identifiers and country, saves the IDs in the MMKV store vpn_unique_ids,
     * and passes them to uploadInfo.
     */
    fun updateIds() {
        val runnableUpIds = Runnable {
            try {
                val uniqueID = GetSomeUniqueKeys.getUniqueId(context)
                val androidID =
                    Settings.System.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                val gid = GetSomeUniqueKeys.getGoogleAdId(context)
                val country = Utils.getCountry(context)
                // The three IDs are written before uploadInfo runs, so other readers of
                // vpn_unique_ids get them even if the upload is skipped or fails.
                val kv = MMKV.mmkvWithID("vpn_unique_ids")
                kv.putString("google_ad_id", gid)
                kv.putString("unique_id", uniqueID)
                kv.putString("android_id", androidID)
                uploadInfo(gid, androidID, uniqueID, country)
            } catch (e: Exception) {
                // If anything in the try throws, such as the ad ID lookup, the IDs are gathered
                // again with the literal N/A in place of the ad ID. Both the store and the upload
                // then get N/A.
                e.printStackTrace()

                val uniqueID = GetSomeUniqueKeys.getUniqueId(context)
                val androidID =
                    Settings.System.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                val country = Utils.getCountry(context)
                val kv = MMKV.mmkvWithID("vpn_unique_ids")
                kv.putString("google_ad_id", "N/A")
                kv.putString("unique_id", uniqueID)
                kv.putString("android_id", androidID)
                uploadInfo("N/A", androidID, uniqueID, country)
            }
        }
        LocalThreadPools.getInstance(context).execute(runnableUpIds)
    }

    /**
     * Sends the install report at most until one send succeeds. A persisted flag decides whether
     * the request is queued, and the request's callbacks decide the flag's next value. It runs as
     * its own pool task, queued from inside updateIds's task.
     */
    private fun uploadInfo(
        googleAdsId: String,
        androidId: String,
        uniqueId: String,
        country: String
    ) {

        val runnableUpUniq = Runnable {
            val jsonObject: MutableMap<String, String> = HashMap()
            jsonObject["googleAdsId"] = googleAdsId
            jsonObject["deviceId"] = uniqueId
            jsonObject["androidId"] = androidId
            jsonObject["region"] = country
            jsonObject["appId"] = "10016"
            // The fields are joined with bars: a device whose model is M, on release 13 with SDK
            // 33, reports M|Android-13|33.
            jsonObject["systemVersion"] =
                Build.MODEL + "|Android-" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT
            // The string map becomes an org.json JSONObject because XJsonObjectRequest takes that
            // type as its body.
            val jsonReq = org.json.JSONObject(jsonObject)
            LogUtils.d("IDSUP", jsonReq.toString())
            val url = AppAPI.API + "app/v2/user/install"
            // Success sets VPN_UPLOAD_TAG to false and an error sets it to true. The flag records
            // whether another upload is still needed.
            val request: XJsonObjectRequest = object : XJsonObjectRequest(
                Request.Method.POST,
                url, jsonReq,
                { AdsCacheData.VPN_UPLOAD_TAG = false },
                { AdsCacheData.VPN_UPLOAD_TAG = true }
            ) {
                override fun getHeaders(): Map<String, String> {
                    return GetSomeUniqueKeys.getHead()
                }
            }

            // The default MMKV key vpn_upload_tag wins when it exists. On first run, with no key
            // yet, the in-memory VPN_UPLOAD_TAG is used as the default. Once false has been
            // persisted, later calls build the request but never queue it.
            if (MMKV.defaultMMKV().decodeBool("vpn_upload_tag", AdsCacheData.VPN_UPLOAD_TAG)) {

                SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(request)
                // The lambda copies VPN_UPLOAD_TAG, as set by the success or error callback, into
                // the default MMKV store. The next launch then reads that outcome in the check
                // above.
                SingleVolleyRequestQueue.getInstance(context).whenFinished(request) {
                    MMKV.defaultMMKV()
                        .encode("vpn_upload_tag", AdsCacheData.VPN_UPLOAD_TAG)
                }
            }
        }
        LocalThreadPools.getInstance(context).execute(runnableUpUniq)
    }

    /**
     * Fetches the app settings and writes them into the MMKV store vpn_settings and into
     * AppConfiguration. When the request fails, the last successfully fetched response stored via
     * putConfigJson is re-applied instead.
     */
    fun getConfig() {
        val runnableConf = Runnable {
            val configRequest: XStringRequest = object : XStringRequest(
                Request.Method.GET,
                AppAPI.API + "app/v2/appProduct/cfg" + "?appId=" + "10016" + "&deviceId=" + GetSomeUniqueKeys.getUniqueId(
                    context),
                { response ->
                    try {
                        LogUtils.d("CONFIG_JSON", response)
                        val kv = MMKV.mmkvWithID("vpn_settings")
                        val mainObject = JSON.parseObject(response)
                        val number = mainObject.getInteger("status")
                        if (number != null) {
                            if (number == 200) {
                                // The whole raw response is stored before any field is read. The
                                // error path re-parses exactly this string, so it must keep the
                                // status/data shape.
                                AppConfiguration.putConfigJson(response)

                                val dataObject = JSON.parseObject(mainObject.getString("data"))
                                val disableCountries = dataObject.getString("disableCountries")
                                val deviceWhiteList = dataObject.getString("deviceWhiteList")
                                val userDailyMaxAdsClickNum =
                                    dataObject.getIntValue("userDailyMaxAdsClickNum")
                                val userDailyMaxAdsShowNum =
                                    dataObject.getIntValue("userDailyMaxAdsShowNum")
                                // Missing numeric fields become 0 through getIntValue, so an
                                // absent autoDisconnectMinute stores 0 as auto_disconnect_time.
                                val autoDisconnectMinute = dataObject.getIntValue("autoDisconnectMinute")
                                val localProxy = dataObject.getIntValue("localProxy")
                                kv.encode("ad_click_limit", userDailyMaxAdsClickNum)
                                kv.encode("ad_impress_limit", userDailyMaxAdsShowNum)
                                kv.encode("block_country", disableCountries)
                                kv.encode("block_white", deviceWhiteList)
                                kv.encode("auto_disconnect_time", autoDisconnectMinute)
                                // Only 0 turns flow filtering off; any other value turns it on.
                                // Since a missing localProxy reads as 0, an absent key also
                                // disables it.
                                if (localProxy == 0) {
                                    AppConfiguration.putFilterFlow(false)
                                } else {
                                    AppConfiguration.putFilterFlow(true)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, { error ->
                // 请求失败时使用上次保存的配置
                val lastConfig = AppConfiguration.configJson
                // The fallback runs only when a stored config exists, meaning the stored text is
                // anything other than NULL in any letter case.
                if (!"NULL".equals(lastConfig, ignoreCase = true)) {
                    try {
                        val kv = MMKV.mmkvWithID("vpn_settings")
                        val mainObject = JSON.parseObject(lastConfig)
                        val number = mainObject.getInteger("status")
                        if (number != null) {
                            if (number == 200) {
                                val dataObject = JSON.parseObject(mainObject.getString("data"))
                                val disableCountries = dataObject.getString("disableCountries")
                                val deviceWhiteList = dataObject.getString("deviceWhiteList")
                                val userDailyMaxAdsClickNum =
                                    dataObject.getIntValue("userDailyMaxAdsClickNum")
                                val userDailyMaxAdsShowNum =
                                    dataObject.getIntValue("userDailyMaxAdsShowNum")
                                // The fallback re-applies only the two ad limits and the two
                                // country and whitelist strings. auto_disconnect_time and the
                                // filter-flow setting keep whatever values they already had.
                                kv.encode("ad_click_limit", userDailyMaxAdsClickNum)
                                kv.encode("ad_impress_limit", userDailyMaxAdsShowNum)
                                kv.encode("block_country", disableCountries)
                                kv.encode("block_white", deviceWhiteList)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            {
                // The shared header map from GetSomeUniqueKeys.getHead is sent unchanged, with no
                // User-Agent override like the geo-IP request adds.
                override fun getHeaders(): Map<String, String> {
                    return GetSomeUniqueKeys.getHead()
                }
            }
            // Queued on the general queue, unlike the token call, with Volley's default retry
            // policy because none is set here.
            SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(configRequest)
        }
        LocalThreadPools.getInstance(context).execute(runnableConf)
    }
}
