/*
 * A static facade over the app-wide MemoryCache in RennoNorApplication.sLocalCache, which is
 * created on first use with updates disabled. Each entry is keyed by the raw ad id string and
 * holds one loaded ad (interstitial, native or banner) with its load time. get treats entries
 * older than 30 minutes as gone: it evicts them and returns null. generateValue wraps an ad for
 * put, whereas generateKey builds a Key that put, get and remove do not take.
 */
package com.rennonor.vpn.data.cache;

import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.data.dao.MyBannerAd;
import com.rennonor.vpn.data.dao.MyInterstitialAd;
import com.rennonor.vpn.data.dao.MyNativeAd;

import java.util.Date;

/**
 * 内存缓存的广告对象
 */
public final class AdsMemoryCache {

    /**
     * Identifies an ad by id plus source; equals requires both fields to match.
     */
    public static final class Key {
        private final String mAdsID;
        private final AdsCacheData.AdSource mAdSource;
        /**
         * Private, so Keys come only from generateKey, which replaces null arguments and keeps
         * both fields non-null for equals.
         */
        private Key(String adsID, AdsCacheData.AdSource source) {
            mAdsID = adsID;
            mAdSource = source;
        }

        @Override
        public boolean equals(Object other) {
            // instanceof is false for null, so a null argument returns false before the cast.
            if (!(other instanceof Key)) {
                return false;
            }

            if (this == other) {
                return true;
            }

            Key obj =  (Key)other;
            return mAdsID.equals(obj.mAdsID) && (mAdSource.equals(obj.mAdSource));
        }
    }

    /**
     * Each constructor fills exactly one ad field and leaves the other two null. mLoadTime is
     * compared by wasExpired against the current epoch milliseconds.
     */
    public static final class Value implements MemoryCache.IRecycleInterface {
        public MyInterstitialAd mMyInterstitialAd = null;
        public MyNativeAd       mMyNativeAD  = null;
        public MyBannerAd myBannerAd = null;
        public long             mLoadTime    = 0;

        private Value(MyInterstitialAd myInterstitialAd, long loadTime) {
            mMyInterstitialAd   = myInterstitialAd;
            mLoadTime      = loadTime;
        }

        private Value(MyNativeAd myNativeAd, long loadTime) {
            mMyNativeAD      = myNativeAd;
            mLoadTime   = loadTime;
        }

        private Value(MyBannerAd banner, long loadTime) {
            myBannerAd      = banner;
            mLoadTime   = loadTime;
        }

        /**
         * Empty, so recycling an entry releases nothing beyond dropping the reference.
         */
        @Override
        public void recycle() {

        }
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes; the L suffix keeps the product a long.
     */
    private static final long CACHE_EXPIRED_TIME_VALUE = (30 * 60 * 1000L);

    /**
     * 确认系统启动时本地数据的缓存是否被创建，没有的话，做立即创建处理
     */
    private static void confirmEnable() {
        // put, get, remove and wasExist call this first. allowUpdate(false) is applied only when
        // the cache is created here.
        if (RennoNorApplication.sLocalCache == null) {
            RennoNorApplication.sLocalCache = new MemoryCache<>();
            RennoNorApplication.sLocalCache.allowUpdate(false);
        }
    }

    public static void put(String adsID, Value value) {
        confirmEnable();
        RennoNorApplication.sLocalCache.put(adsID, value);
    }

    /**
     * Returns an entry only if it is still fresh. An ad loaded at time 0 is returned at 1,800,000
     * but removed and reported as null at 1,800,001.
     */
    public static Value get(String adsID) {
        confirmEnable();
        if (adsID == null) {
            return null;
        }

        Value result =  RennoNorApplication.sLocalCache.get(adsID);
        if (result != null && (wasExpired(result.mLoadTime) == false)) {
            return result;
        } else if (result != null && (wasExpired(result.mLoadTime) == true)) {
            // Dropping the stale entry makes a later wasExist for this id report false.
            RennoNorApplication.sLocalCache.remove(adsID);
        } else if (result == null) {
            RennoNorApplication.sLocalCache.remove(adsID);
        }

        return null;
    }

    public static void remove(String adsID) {
        confirmEnable();
        RennoNorApplication.sLocalCache.remove(adsID);
    }

    /**
     * This checks presence only, not age, so it can return true for an entry that get would evict.
     */
    public static boolean wasExist(String  adsID) {
        confirmEnable();
        return RennoNorApplication.sLocalCache.contains(adsID);
    }

    /**
     * A null id becomes "" and a null source becomes FB, so the Key never holds null fields.
     */
    public static Key generateKey(String adsID, AdsCacheData.AdSource source) {
        if (adsID == null) {
            adsID = "";
        }

        if (source == null) {
            source = AdsCacheData.AdSource.FB;
        }

        return new Key(adsID, source);
    }

    /**
     * loadTime should be epoch milliseconds, because wasExpired subtracts it from new
     * Date().getTime().
     */
    public static Value generateValue(MyInterstitialAd myInterstitialAd, long loadTime) {
        return new Value(myInterstitialAd, loadTime);
    }

    public static Value generateValue(MyNativeAd myNativeAD, long loadTime) {
        return new Value(myNativeAD, loadTime);
    }

    public static Value generateValue(MyBannerAd banner, long loadTime) {
        return new Value(banner, loadTime);
    }

    public static void clear() {
        RennoNorApplication.sLocalCache.clear();
    }

    /**
     * The comparison is strict, so an age of exactly 30 minutes is still fresh. A load time in the
     * future gives a negative difference and never expires.
     */
    private static boolean wasExpired(long time) {
        long currentTime = new Date().getTime();
        return ((currentTime - time) > CACHE_EXPIRED_TIME_VALUE);
    }
}
