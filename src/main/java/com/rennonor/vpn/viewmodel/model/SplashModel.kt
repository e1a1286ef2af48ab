/*
 * Loads the VPN server list for the splash screen, stores the selected connection, and shows or
 * loads splash ads. initAppConfig first asks the config repository for settings, then sends a GET
 * for the node list. On a 200 status it caches the raw reply, picks the server (and child node, if
 * it has any) matching the saved connection id, and writes that node's details into the
 * "connection_data" MMKV store before reporting to the listener. The fields index and index_child
 * carry the chosen positions and keep their values between calls. showAd tries cached splash ads
 * in a fixed order; if none is shown it either starts a new load or tells the fragment to go to
 * the main screen.
 */
package com.rennonor.vpn.viewmodel.model

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.api.onInitAppConfigFinish
import com.rennonor.vpn.data.cache.AdsCacheData
import com.rennonor.vpn.data.cache.AdsList
import com.rennonor.vpn.data.cache.AdsMemoryCache
import com.rennonor.vpn.data.dao.AdsInfo
import com.rennonor.vpn.data.dao.MyInterstitialAd
import com.rennonor.vpn.data.dao.MyNativeAd
import com.rennonor.vpn.data.dao.ServerInfo
import com.rennonor.vpn.manager.ads.AdLoadManager
import com.rennonor.vpn.manager.ads.InterstitialAdLoadManager
import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.repository.ConfigRepository
import com.rennonor.vpn.repository.ConnectRepository
import com.rennonor.vpn.ui.activity.FBAdActivity
import com.rennonor.vpn.ui.activity.MainActivity
import com.rennonor.vpn.ui.fragment.SplashFragment
import com.rennonor.vpn.utils.LogUtils
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppAPI
import com.rennonor.vpn.utils.config.LanguageUtils
import com.rennonor.vpn.utils.data.ACache
import com.rennonor.vpn.utils.network.SingleVolleyRequestQueue
import com.rennonor.vpn.utils.network.XStringRequest
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys
import com.zentetro.pro.ui.activity.AdmobAdActivity
import com.tencent.mmkv.MMKV
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.Layer
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

/**
 * Holds the activity used for toasts, dialogs, requests and ad activity launches, plus the three
 * repositories it delegates config, upload and ad-index work to.
 */
class SplashModel(var context: Activity,
                  private val connectRepository: ConnectRepository,
                  private val adsRepository: AdsRepository,
                  private val configRepository: ConfigRepository) : ViewModel() {
    /**
     * Position in the server list of the saved connection; stays 0 until a match is found and is
     * never reset afterwards.
     */
    private var index = 0
    /**
     * Position of the saved connection among the chosen server's child nodes; like index, it keeps
     * its last value when nothing matches.
     */
    private var index_child = 0
    private var requestAdIndexInSplash = 0
    private val adLoadManager: AdLoadManager
    private val adsList: AdsList
    /**
     * Set from each successful 200 reply; null until then.
     */
    var serverInfoList: List<ServerInfo>? = null
    private val adSplashAdslist = ArrayList<AdsInfo>()

    /**
     * message is a string resource id; the toast is built inside runOnUiThread so the method can
     * be called from any thread.
     */
    fun showToast(activity: Activity, duration: Long, message: Int) {
        activity.runOnUiThread {
            AnyLayer.toast(activity)
                    .duration(duration)
                    .marginBottom(300)
                    .message(message)
                    .show()
        }
    }

    /**
     * Exactly one listener callback fires per call: ERROR from the Volley error listener, ERROR
     * from the catch block, or SUCCESS after parsing finishes.
     */
    fun initAppConfig(listener: onInitAppConfigFinish) {
        // 初始化项目配置
        initConfig()
        // The URL joins AppAPI.API with the node-list path, a fixed appId and this device's id
        // from GetSomeUniqueKeys.
        val request = object : XStringRequest(Request.Method.GET,
                AppAPI.API.toString() + "app/v2/vpsNode/list?appId=10016&deviceId=" + GetSomeUniqueKeys.getUniqueId(context),
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        LogUtils.d("PEERSINFO_JSON", response)
                        //编码
                        var encodeResponse: String? = response
                        try {
                            // Turns the reply into bytes with Kotlin's default UTF-8 and decodes
                            // them again as UTF-8; if the catch runs, the raw reply is kept.
                            encodeResponse = String(response.toByteArray(), Charset.forName("UTF-8"))
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        try {
                            LogUtils.d("PEERSINFO_JSON", encodeResponse ?: "")
                            val jsonObject = JSON.parseObject(encodeResponse)
                            // getInteger gives null when "status" is missing, and then the whole
                            // block is skipped. A non-200 or missing status writes nothing but
                            // still ends in SUCCESS.
                            val code:Int? = jsonObject.getInteger("status")
                            if(code!=null) {
                                if (code == 200) {
                                    val aCache = ACache.get(RennoNorApplication.applicationContext)
                                    // Keeps the raw reply, not the re-decoded one, under this key
                                    // for 5 * 60 = 300 seconds.
                                    aCache.put("save_last_time_peers_info_json", response, 5 * 60)
                                    //缓存节点列表信息
                                    val serverInfos = JSON.parseArray(jsonObject.getString("data"), ServerInfo::class.java)
                                    serverInfoList = serverInfos
                                    // A separate ArrayList holding the same ServerInfo elements;
                                    // the parent branch below reads id and serverId from this list
                                    // and the other fields from serverInfos, so both must share
                                    // the same order.
                                    AdsCacheData.peersInfoList = ArrayList(serverInfos)
                                    val mmkvWithID = MMKV.mmkvWithID("connection_data")
                                    // "NULL" is the default when nothing has been saved yet. With
                                    // that default no node matches, and index stays at its
                                    // previous value (0 on first use).
                                    val connectionId: String = mmkvWithID.getString("id", "NULL")
                                    run {
                                        var i = 0
                                        val serverInfosSize = serverInfos.size
                                        // The saved id is a server's own id or one of its
                                        // children's. There is no break, so if several servers
                                        // share the id, the last one wins.
                                        while (i < serverInfosSize) {
                                            if (serverInfos[i].id == connectionId || serverInfos[i].childrenNode.any { it.id == connectionId }) {
                                                // Example: servers A (id "7", children "71", "72")
                                                // and B (id "9"), saved id "72". At i = 0, A's child
                                                // matches, so index = 0; B does not match, so index
                                                // stays 0.
                                                index = i
                                            }
                                            i++
                                        }
                                    }
                                    //父节点
                                    if (serverInfos[index].childrenNode.size == 0) {
                                        // The chosen server has no children, so its own fields are
                                        // stored. An empty server list makes serverInfos[index]
                                        // throw here, and the catch reports ERROR.
                                        val mmkv = MMKV.mmkvWithID("connection_data")
                                        mmkv.encode("id", AdsCacheData.peersInfoList[index].id)
                                        mmkv.encode("server_id", AdsCacheData.peersInfoList[index].serverId)
                                        mmkv.encode("link_op", serverInfos[index].link)
                                        mmkv.encode("link_wg", serverInfos[index].wgLink)
                                        mmkv.encode("file_id", serverInfos[index].nodeIp)
                                        // city and country both get the same localized parent
                                        // name.
                                        mmkv.encode("city", putString2LocalFather(serverInfos, index))
                                        mmkv.encode("country", putString2LocalFather(serverInfos, index))
                                        mmkv.encode("image", serverInfos[index].enSimpleName)
                                        mmkv.encode("service_id", serverInfos[index].serverId)
                                        mmkv.encode("ip", serverInfos[index].nodeIp)
                                        // Stored as the string "true", not a boolean.
                                        mmkv.encode("active", "true")
                                    } else {
                                        //子节点
                                        val childrenNodeList = serverInfos[index].childrenNode
                                        // Unlike the parent branch, this store is opened with
                                        // MULTI_PROCESS_MODE.
                                        val mmkv = MMKV.mmkvWithID("connection_data", MMKV.MULTI_PROCESS_MODE)
                                        run {
                                            var i = 0
                                            val childrenNodeListSize = childrenNodeList.size
                                            while (i < childrenNodeListSize) {
                                                // The saved id is compared against child ids here; the
                                                // loop above chose the server holding that child.
                                                if (childrenNodeList[i].id == connectionId) {
                                                    // Example: child ids ["71", "72", "73"], saved "72"
                                                    // gives index_child = 1. If no child matches, the
                                                    // old index_child is used, and if it is past the end
                                                    // of this list the access below throws and the catch
                                                    // reports ERROR.
                                                    index_child = i
                                                }
                                                i++
                                            }
                                        }
                                        mmkv.encode("id", childrenNodeList[index_child].id)
                                        mmkv.encode("server_id", childrenNodeList[index_child].serverId)
                                        mmkv.encode("link_op", childrenNodeList[index_child].link)
                                        mmkv.encode("link_wg", childrenNodeList[index_child].wgLink)
                                        mmkv.encode("file_id", childrenNodeList[index_child].nodeIp)
                                        mmkv.encode("city", putString2LocalSon(childrenNodeList, index_child))
                                        // Country comes from the parent's English node name, while
                                        // city is the child's localized name.
                                        mmkv.encode("country", serverInfos[index].enNodeName)
                                        mmkv.encode("image", serverInfos[index].enSimpleName)
                                        mmkv.encode("service_id", childrenNodeList[index_child].serverId)
                                        mmkv.encode("ip", childrenNodeList[index_child].nodeIp)
                                        mmkv.encode("active", "true")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any parse failure, missing field or out-of-range index lands here;
                            // the return keeps SUCCESS from also being sent.
                            listener.onFinish(onInitAppConfigFinish.STATUS.ERROR)
                            return
                        }
                        listener.onFinish(onInitAppConfigFinish.STATUS.SUCCESS)
                    }
                },
                Response.ErrorListener { listener.onFinish(onInitAppConfigFinish.STATUS.ERROR) }) {
            // Every request carries the headers built by GetSomeUniqueKeys.getHead.
            override fun getHeaders(): Map<String, String> {
                return GetSomeUniqueKeys.getHead()
            }
        }
        //超时10秒，不重试
        request.setRetryPolicy(DefaultRetryPolicy(
                10 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Sent through the app's single shared Volley queue, obtained with this model's activity.
        SingleVolleyRequestQueue.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Device-id upload is left entirely to ConfigRepository.updateIds.
     */
    fun uploadInfo() {
        //上传设备
        configRepository.updateIds()
    }

    /**
     * Called at the start of initAppConfig, so the config fetch is started before the node list
     * request is queued.
     */
    fun initConfig() {
        //获取配置参数
        configRepository.getConfig()
    }

    /**
     * Subscribed users get no load at all. Otherwise the repository's request index is reset, so
     * the load starts from the first splash interstitial entry.
     */
    fun loadAd() {
        if (!AdsCacheData.subUSER) {
            adsRepository.resetRequestIndex()
            adLoadManager.loadAd(AdsCacheData.Position.SPLASHAD, AdsCacheData.AdType.INTERSTITIALAD, context)
        }
    }

    /**
     * Both banner kinds for the main-screen position are loaded, each after its own index reset,
     * and both are skipped for subscribed users.
     */
    fun loadBannerAd() {
        if (!AdsCacheData.subUSER) {
            adsRepository.resetRequestIndexBanner()
            adsRepository.resetRequestIndexBannerNa()
            adLoadManager.loadAd(AdsCacheData.Position.MAINBANNERAD, AdsCacheData.AdType.BANNERAD, context)
            adLoadManager.loadAd(AdsCacheData.Position.MAINBANNERAD, AdsCacheData.AdType.NATIVEBANNERAD, context)
        }
    }

    /**
     * When "ad_can_show" in "vpn_settings" is false, the method returns without showing, loading
     * or sending the fragment on. The key defaults to true.
     */
    fun showAd(fragment: SplashFragment) {
        if (!MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)) {
            return
        }
        // Each source is tried in turn when the earlier ones showed nothing, skipping a source
        // whose list is empty or that is not enabled. The flag says whether a list holds natives.
        val sources = listOf(
            Triple(adsList.adSplashAdsListInAdMob, AdsCacheData.AdSource.AdMob, false),
            Triple(adsList.adSplashAdsListInFB, AdsCacheData.AdSource.FB, false),
            Triple(adsList.adSplashAdsListNaAdMob, AdsCacheData.AdSource.AdMob, true),
            Triple(adsList.adSplashAdsListNaFB, AdsCacheData.AdSource.FB, true)
        )
        // Records whether any source had entries and was enabled. This decides, after the loop,
        // between loading again and going to the main screen.
        var anyEligible = false
        for ((pairs, adSource, native) in sources) {
            if (pairs.isNotEmpty() && Utils.checkAdShowConfig(adSource, AdsCacheData.Position.SPLASHAD)) {
                anyEligible = true
                // Only the first entry of each list is checked; its adsId is the key into
                // AdsMemoryCache.
                val adsId = pairs[0].adsId
                val value = AdsMemoryCache.get(adsId)
                val shown = if (native) showNativeAd(AdsCacheData.Position.SPLASHAD, value, adsId)
                    else showInterstitialAd(AdsCacheData.Position.SPLASHAD, value, adsId)
                // The first source that actually shows an ad ends the method, so later sources are
                // not tried.
                if (shown) return
            }
        }
        // Example: the AdMob interstitial list is empty, and the FB list has an enabled entry
        // whose cached value is null. FB is eligible but shows nothing, the native lists are
        // empty, so loadAd runs and no TOMAIN message is sent.
        if (anyEligible) {
            loadAd()
        } else {
            // No eligible source at all, so the splash fragment's handler is told to move on.
            // Nothing happens if the handler is null.
            if (fragment.mhandler != null) {
                (fragment.mhandler)!!.sendEmptyMessage(fragment.TOMAIN)
            }
        }
    }

    /**
     * Synchronized on this SplashModel, so it cannot run together with showNativeAd on another
     * thread. Subscribed users always get false.
     */
    @Synchronized
    private fun showInterstitialAd(position: AdsCacheData.Position, value: AdsMemoryCache.Value?, adsId: String): Boolean {
        var mMyInterstitialAd: MyInterstitialAd
        if (!AdsCacheData.subUSER) {
            LogUtils.d("ADS_S_", "准备展示")
            // A null cache value or a value with no interstitial stops here with false, so showAd
            // goes on to the next source.
            mMyInterstitialAd = value?.mMyInterstitialAd ?: run {
                LogUtils.d("ADS_S_", "没有广告")
                return false
            }
            LogUtils.d("ADS_S_", "进入插页流程")
            return when (mMyInterstitialAd.adSource) {
                AdsCacheData.AdSource.AdMob -> {
                    val adMobInterstitialAd = mMyInterstitialAd.adMobInterstitialAd
                    // AdMob ads are shown only once loaded. The show itself goes through
                    // InterstitialAdLoadManager by adsId, not through the object checked here.
                    if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded) {
                        InterstitialAdLoadManager.getInstance().showAd(adsId, position, AdsCacheData.AdSource.AdMob)
                        return true
                    }
                    false
                }
                AdsCacheData.AdSource.FB -> {
                    val fbInterstitialAd = mMyInterstitialAd.fbInterstitialAd
                    // An FB interstitial must be loaded and not invalidated. Either failing
                    // returns false.
                    if (fbInterstitialAd != null && !fbInterstitialAd.isAdInvalidated && fbInterstitialAd.isAdLoaded) {
                        LogUtils.d("ADS_S_", "展示")
                        InterstitialAdLoadManager.getInstance().showAd(adsId, position, AdsCacheData.AdSource.FB)
                        return true
                    }
                    false
                }
            }
        }
        return false
    }

    /**
     * Natives are shown by opening a separate activity. The position and a go-to-main flag go in
     * as extras, so that activity can continue to the main screen afterwards.
     */
    @Synchronized
    private fun showNativeAd(position: AdsCacheData.Position, value: AdsMemoryCache.Value?, adsId: String): Boolean {
        val myNativeAD: MyNativeAd? = value?.mMyNativeAD
        if (myNativeAD == null) {
            LogUtils.d("ADS_S_", "没有广告")
            return false
        } else {
            LogUtils.d("ADS_S_", "进入原生流程")
            return when (myNativeAD.adSource) {
                AdsCacheData.AdSource.AdMob -> {
                    // For AdMob only a non-null native ad is needed; the FB branch below also
                    // checks loaded and invalidated state.
                    if (myNativeAD.adMobNativeAd != null) {
                        LogUtils.d("ADS_S_", "展示--$position")
                        val intent = Intent(context, AdmobAdActivity::class.java)
                        intent.putExtra(AdsCacheData.EXTRA_AD_TYPE, position)
                        intent.putExtra(AdsCacheData.EXTRA_AD_TOMAIN, true)
                        context.startActivity(intent)
                        return true
                    }
                    false
                }
                AdsCacheData.AdSource.FB -> {
                    val fbNativeAd = myNativeAD.fbNativeAd
                    if (fbNativeAd != null && !fbNativeAd.isAdInvalidated && fbNativeAd.isAdLoaded) {
                        LogUtils.d("ADS_S_", "展示--$position")
                        val intent = Intent(context, FBAdActivity::class.java)
                        intent.putExtra(AdsCacheData.EXTRA_AD_TYPE, position)
                        intent.putExtra(AdsCacheData.EXTRA_AD_TOMAIN, true)
                        context.startActivity(intent)
                        return true
                    }
                    false
                }
            }
        }
    }

    /**
     * Returns the parent node's name in the app's chosen language. Each known language reads its
     * own nodeNames field and falls back to en when that is null; English and any other language
     * read en only; a missing en gives "". Example: language fr, fr = null, en = "Paris" gives
     * "Paris". An empty list or null childrenNode gives "". The list must not be null, and an
     * out-of-range position throws instead of returning "".
     */
    fun putString2LocalFather(serverInfo: List<ServerInfo>?, position: Int): String? {
        // The language comes from LanguageUtils.getSetLocale, the app's chosen locale, and is
        // compared by code only, ignoring country.
        val locale: Locale = LanguageUtils.getSetLocale(context)
        val language: String = locale.getLanguage()
        var rs = ""
        if (serverInfo!!.isEmpty() || serverInfo[position] == null || serverInfo[position].childrenNode == null) {
            return rs
        } else {
            val enSimpleName = serverInfo[position].nodeNames
            if (Locale.ENGLISH.getLanguage() == language) {
                rs = if (enSimpleName?.en != null) {
                    enSimpleName.en!!
                } else {
                    ""
                }
            } else if (Locale.CHINESE.getLanguage() == language) {
                rs = if ((enSimpleName?.cn) != null) {
                    enSimpleName.cn!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (Locale.FRENCH.getLanguage() == language) {
                rs = if ((enSimpleName?.fr) != null) {
                    enSimpleName.fr!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.SPANISH.getLanguage() == language) {
                rs = if ((enSimpleName?.es) != null) {
                    enSimpleName.es!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.PT.getLanguage() == language) {
                //葡萄牙语
                rs = if ((enSimpleName?.pt) != null) {
                    enSimpleName.pt!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.AR.getLanguage() == language) {
                //阿拉伯语
                rs = if ((enSimpleName?.sa) != null) {
                    enSimpleName.sa!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.FA.getLanguage() == language) {
                //波斯语
                rs = if ((enSimpleName?.ir) != null) {
                    enSimpleName.ir!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.IN.getLanguage() == language) {
                //印尼语
                rs = if ((enSimpleName?.id) != null) {
                    enSimpleName.id!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.HI.getLanguage() == language) {
                //印地语
                rs = if ((enSimpleName?.`in`) != null) {
                    enSimpleName.`in`!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else {
                rs = if ((enSimpleName?.en) != null) {
                    enSimpleName.en!!
                } else {
                    ""
                }
            }
        }
        return rs
    }

    /**
     * Same lookup and fallback to en as putString2LocalFather, but for child nodes, and without
     * the childrenNode check. Example: language zh, cn = null, en = null gives "". An out-of-range
     * position throws.
     */
    fun putString2LocalSon(serverInfo: List<ServerInfo.ChildrenNodeBean>, position: Int): String? {
        val locale: Locale = LanguageUtils.getSetLocale(context)
        val language: String = locale.getLanguage()
        var rs = ""
        if (serverInfo!!.isEmpty() || serverInfo[position] == null) {
            return rs
        } else {
            val enSimpleName = serverInfo[position].nodeNames
            if (Locale.ENGLISH.getLanguage() == language) {
                rs = if (enSimpleName?.en != null) {
                    enSimpleName.en!!
                } else {
                    ""
                }
            } else if (Locale.CHINESE.getLanguage() == language) {
                rs = if ((enSimpleName?.cn) != null) {
                    enSimpleName.cn!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (Locale.FRENCH.getLanguage() == language) {
                rs = if ((enSimpleName?.fr) != null) {
                    enSimpleName.fr!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.SPANISH.getLanguage() == language) {
                rs = if ((enSimpleName?.es) != null) {
                    enSimpleName.es!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.PT.getLanguage() == language) {
                //葡萄牙语
                rs = if ((enSimpleName?.pt) != null) {
                    enSimpleName.pt!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.AR.getLanguage() == language) {
                //阿拉伯语
                rs = if ((enSimpleName?.sa) != null) {
                    enSimpleName.sa!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.FA.getLanguage() == language) {
                //波斯语
                rs = if ((enSimpleName?.ir) != null) {
                    enSimpleName.ir!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.IN.getLanguage() == language) {
                //印尼语
                rs = if ((enSimpleName?.id) != null) {
                    enSimpleName.id!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else if (LanguageUtils.HI.getLanguage() == language) {
                //印地语
                rs = if ((enSimpleName?.`in`) != null) {
                    enSimpleName.`in`!!
                } else {
                    if (enSimpleName?.en != null) {
                        enSimpleName.en!!
                    } else {
                        ""
                    }
                }
            } else {
                rs = if ((enSimpleName?.en) != null) {
                    enSimpleName.en!!
                } else {
                    ""
                }
            }
        }
        return rs
    }

    /**
     * The layout comes from this model's context, but exit is called on the MainActivity passed
     * in. The back key and the OK button both close the app; a touch outside does nothing.
     */
    fun showErrorDialog(activity: MainActivity) {
        val dialog = AnyLayer.dialog(context)
                .contentView(R.layout.layout_dialog_network_error)
        dialog.cancelableOnClickKeyBack(true)
        dialog.cancelableOnTouchOutside(false)
        dialog.backgroundColorRes(R.color.dialog_background)
        // The back key calls exit before dismiss, while the OK handler below dismisses first.
        dialog.onBackClick { _: Layer ->
            activity.exit()
            dialog.dismiss()
        }
        dialog.onClick(
            { _: Layer, _: View ->
                dialog.dismiss()
                activity.exit()
            }, R.id.tv_ok
        )
        dialog.show()
    }

    companion object {
        /**
         * Lives in the companion object, so all SplashModel instances share it; it starts at
         * "00:00:00".
         */
        var connectTimes = "00:00:00"
    }

    /**
     * Fills the two val fields with the shared AdLoadManager and AdsList instances at
     * construction, so loadAd, loadBannerAd and showAd can use them.
     */
    init {
        adLoadManager = AdLoadManager.getInstance()
        adsList = AdsList.getInstance()
    }
}
