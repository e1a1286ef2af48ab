/*
 * Stores app settings and cached JSON strings in the default MMKV instance, with each getter and
 * setter pair sharing one string key. Every call fetches MMKV.defaultMMKV() again, so MMKV must be
 * initialized before any method here runs. When a key is absent, getters fall back to fixed
 * defaults: the literal "NULL" for strings, 0 for ints and the time difference, and true for the
 * boolean flags. The Context parameters are accepted but never read.
 */
package com.rennonor.vpn.utils.config

import android.content.Context
import com.tencent.mmkv.MMKV
import java.util.Locale

object AppConfiguration {
    private val thLocale = Locale("en")

    private const val TAG = "APP_CONFIG"

    @JvmStatic
    fun getLanguageType(context: Context?): Int {
        return MMKV.defaultMMKV().decodeInt("free_plus_vpn_language", 0)
    }

    @JvmStatic
    fun putLanguageType(context: Context?, type: Int) {
        MMKV.defaultMMKV().encode("free_plus_vpn_language", type)
    }

    @JvmStatic
    fun putSubStatus(context: Context?, isSub: String?) {
        MMKV.defaultMMKV().encode("check_sub_statue", isSub)
    }

    @JvmStatic
    fun getSubStatus(context: Context?): String {
        // A missing key yields the text "NULL" rather than null, so callers test for that string
        // to detect an unset subscription state.
        return MMKV.defaultMMKV().decodeString("check_sub_statue", "NULL")
    }

    @JvmStatic
    fun putPeersInfoJson(context: Context?, peersJson: String?) {
        // Renaming the key would orphan previously saved data.
        MMKV.defaultMMKV().encode("save_last_time_peers_info_json", peersJson)
    }

    @JvmStatic
    fun getPeersInfoJson(context: Context?): String {
        return MMKV.defaultMMKV().decodeString("save_last_time_peers_info_json", "NULL")
    }

    @JvmStatic
    fun getAdsInfoJson(context: Context?): String {
        return MMKV.defaultMMKV().decodeString("save_last_time_ads_info_json", "NULL")
    }

    @JvmStatic
    fun putAdsInfoJson(context: Context?, adsJson: String?) {
        MMKV.defaultMMKV().encode("save_last_time_ads_info_json", adsJson)
    }

    @JvmStatic
    fun putConfigJson(json: String?) {
        MMKV.defaultMMKV().encode("save_config_json", json)
    }

    @JvmStatic
    val configJson: String
        get() {
            return MMKV.defaultMMKV().decodeString("save_config_json", "NULL")
        }

    @JvmStatic
    fun putIsNewUser(newUser: Boolean) {
        MMKV.defaultMMKV().encode("is_new_user", newUser)
    }

    /**
     * Defaults to true, so a fresh install reads as a new user until putIsNewUser(false) has been
     * stored.
     */
    @JvmStatic
    val isNewUser: Boolean get() {
        return MMKV.defaultMMKV().decodeBool("is_new_user", true)
    }

    @JvmStatic
    fun putDifferenceT(time: Long) {
        // Written as a Long under "difference_time", and getDifferenceT reads 0 until the first
        // write.
        MMKV.defaultMMKV().encode("difference_time", time)
    }

    @JvmStatic
    fun getDifferenceT(): Long {
        return MMKV.defaultMMKV().decodeLong("difference_time", 0L)
    }

    @JvmStatic
    fun putFilterFlow(filterFlow: Boolean) {
        MMKV.defaultMMKV()
            .encode("app_filter_flow", filterFlow)
    }

    @JvmStatic
    fun getFilterFlow(): Boolean {
        return MMKV.defaultMMKV().decodeBool("app_filter_flow", true)
    }

    @JvmStatic
    fun putADType(adType: Int) {
        MMKV.defaultMMKV()
            .encode("app_ad_type", adType)
    }

    /**
     * Reads 0 when no ad type has been saved, so 0 doubles as the unset value.
     */
    @JvmStatic
    fun getADType(): Int {
        return MMKV.defaultMMKV().decodeInt("app_ad_type",0)
    }

    @JvmStatic
    fun putShowRate(show: Boolean) {
        MMKV.defaultMMKV()
            .encode("show_rate", show)
    }

    @JvmStatic
    fun getShowRate(): Boolean {
        return MMKV.defaultMMKV().decodeBool("show_rate", true)
    }
}
