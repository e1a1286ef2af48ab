/*
 * Process-wide mutable state, all held in public static fields: downloaded server lists, loaded ad
 * configuration, failure and retry counters, index counters into the ad list for each position,
 * traffic and countdown figures, and the subscription flag. The class has no methods, so other
 * classes read and write these fields directly. No lock guards them, and only the three flags near
 * the end are volatile. The enums and int constants name ad sources, formats and positions, and
 * the string constants at the end serve as extra keys.
 */
package com.rennonor.vpn.data.cache;

import com.facebook.ads.AdView;
import com.rennonor.vpn.data.dao.AdsInfo;
import com.rennonor.vpn.data.dao.ConfigInfo;
import com.rennonor.vpn.data.dao.ServerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类<br>
 * 作用：主要管理下载好的vpn服务器节点列表对象，对订阅与否、请求广告时对应的策略组下的第几个id作管理
 */
public class AdsCacheData {

    /**
     * 开关VPN上传使用的开关
     */
    public static boolean VPN_UPLOAD_TAG = true;
    /**
     * Both credentials have no initializer and start null, so readers must handle the unset case.
     */
    public static String FileUsername;
    public static String FilePassword;

    /**
     * Package-private, so unlike the public fields only classes in this package can read this key.
     */
    static String PREF_USAGE = "daily_usage";//流量日期
    /**
     * All three server lists start empty rather than null, so callers can iterate them before any
     * download has filled them.
     */
    public static List<ServerInfo> peersInfoListWithDelaySpeed = new ArrayList<ServerInfo>();//延迟+带宽（优）
    public static List<ServerInfo> peersInfoListWithDelayDefault = new ArrayList<ServerInfo>();//延迟+默认（补）
    public static List<ServerInfo> peersInfoList = new ArrayList<ServerInfo>();      //所有服务器列表
    /**
     * The initial capacity of 1 only sizes the backing array; the list still grows if more banners
     * are added.
     */
    public static ArrayList<AdView> adListBanner = new ArrayList<>(1);
    public static List<AdsInfo> adsInfoList = new ArrayList<>();                     //广告列表
    /**
     * Counters start at 0 and are plain ints; this class applies no bound and never resets them.
     */
    public static int retryTimesMain = 0;                                           //失败返回重按钮次数
    public static int retryTimesConnect = 0;                                        //失败返回重连次数
    public static int retryTimesDisConnect = 0;                                     //失败返回重连出去的次数
    public static int retryTimesMainAD = 0;                                         //失败请求重按钮广告次数
    public static int retryTimesConnectAD = 0;                                      //失败请求广告次数
    public static int retryTimesDisConnectAD = 0;                                   //失败请求重连广告次数
    public static int retryTimesBannerAD = 0;                                       //失败请求Banner广告次数
    public static int adImpressTimes = 0;                                           //广告被曝光次数
    public static int adClickTimes = 0;                                             //广告被点击次数
    /**
     * Each index counter starts at 0, the first entry, and the Na and Native counters are kept
     * apart from the In ones. Nothing here keeps an index within the size of the list it is used
     * with.
     */
    public static int requestAdIndexInConnect = 0;                                         //flag广告列表index
    public static int requestAdIndexInDisConnect = 0;                                   //flag广告列表index
    public static int requestAdIndexInSplash = 0;                                         //flag广告列表index
    public static int requestAdIndexInBack = 0;                                   //flag广告列表index
    public static int requestAdIndexBanner = 0;                                          //flag广告列表index
    public static int requestAdIndexNaConnect = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNaDisConnect = 0;                                   //Native flag广告列表index
    public static int requestAdIndexNaSplash = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNaBanner = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNaEmbed = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNaConnectReport = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNaLocal = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNaBack = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNativeBanner = 0;                                         //Native flag广告列表index
    public static int requestAdIndexNativeBannerChoose = 0;                                         //Native flag广告列表index

    /**
     * These flags start false and are independent of the retry counters above.
     */
    public static boolean adFailedMain = false;                                     //失败返回重按钮
    public static boolean adFailedConnect = false;                                  //失败返回重连
    public static boolean adFailedDisConnect = false;                               //失败返回重连出去的
    /**
     * The traffic totals are boxed Long values initialised to 0L, so unboxing them in arithmetic
     * meets null only if a caller assigns null.
     */
    public static Long upload = 0L;
    public static Long download = 0L;
    public static Long lastUpload = 0L;
    public static Long lastDownload = 0L;
    /**
     * The countdown strings start null, unlike the long counters below, which start at 0.
     */
    public static String StringCountDown;
    public static String StringCountDownForReport;
    public static long LongCountDown = 0L;
    public static long LongDataUsage = 0L;
    public static long differenceT;
    /**
     * A static boolean defaults to false, so until it is set every check treats the user as not
     * subscribed.
     */
    public static boolean subUSER; //是否订阅
    //关于服务器的
    public static ConfigInfo configInfo;

    /**
     * The ad network that supplied an ad. AdsMemoryCache.Key pairs it with the ad id and
     * substitutes FB when none is given.
     */
    public enum AdSource implements Serializable {
        FB, AdMob,
    }

    /**
     * Ad formats as an enum. The AD_TYPE_ int constants below are separate codes that also include
     * open ads, and no code here maps one to the other.
     */
    public enum AdType implements Serializable {
        INTERSTITIALAD, NATIVEAD, BANNERAD, NATIVEBANNERAD,
    }

    public enum Position implements Serializable {
        SPLASHAD, CONNECTAD, DISCONNECTAD, MAINBANNERAD, EMBEDAD, LOCALAD, CONNECTREPORTAD, BACKAD, OPENAD,
    }

    /**
     * 广告类型
     */
    public static final int AD_TYPE_NATIVE = 0;
    /**
     * The codes are not contiguous (2 is unused), so test against the named constants rather than
     * a numeric range.
     */
    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_INTERSTITIAL = 3;
    public static final int AD_TYPE_NATIVEBANNER = 4;
    public static final int AD_TYPE_OPEN = 5;

    /**
     * 广告的位置
     */
    public static final int AD_POSITION_SPLASH = 0;
    /**
     * These codes do not follow Position ordinals. MAINBANNERAD has ordinal 3 while
     * AD_POSITION_BANNER is 4, and BACKAD has ordinal 7 while AD_POSITION_BACK is 8, so never
     * convert between them by ordinal.
     */
    public static final int AD_POSITION_CONNECT = 1;
    public static final int AD_POSITION_DISCONNECT = 2;
    public static final int AD_POSITION_BANNER = 4;
    public static final int AD_POSITION_CONNECT_REPORT = 6;
    public static final int AD_POSITION_LOCAL = 7;
    public static final int AD_POSITION_BACK = 8;
    public static final int AD_POSITION_OPEN = 10;

    /**
     * volatile makes a write on one thread visible to later reads on other threads. It does not
     * make a read-then-write sequence on these three flags atomic.
     */
    public static  volatile boolean timerTaskStop = false;

    public static volatile boolean speedTestTag = false;

    public static volatile boolean speedTestIsRunning = false;

    /**
     * Each key string is distinct, so all three can be stored in one map-like container without
     * overwriting each other.
     */
    public static final String EXTRA_AD_LEVEL = "extra_ad_level";
    public static final String EXTRA_AD_TYPE = "extra_ad_type";
    public static final String EXTRA_AD_TOMAIN = "extra_ad_to_main";

}
