/*
 * Static helpers for a VPN client app: store rating links, connectivity and country checks,
 * decrypting configuration text, syncing a server clock offset, building the status notification,
 * downsampling and encoding images, formatting byte sizes, and listing non-system apps. The ad
 * helpers share per-position JSON records kept in MMKV stores chosen by ad source. Each update
 * method changes counters or the day flag, then reruns checkAdShowConfig, which rolls counts over
 * on a new day and stores the canShow decision. decodeSource and getCountry return the literal
 * string "NULL" instead of null.
 */
package com.rennonor.vpn.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.R;
import com.rennonor.vpn.data.cache.AdsCacheData;
import com.rennonor.vpn.data.dao.PositionAdsInfo;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.config.AppConfiguration;
import com.rennonor.vpn.utils.data.GlobalContent;
import com.rennonor.vpn.utils.security.AESUtil;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Tries the market URI pinned to the com.android.vending package first and falls back to the
     * https store page. If neither resolves to an activity nothing is started, and an
     * ActivityNotFoundException from startActivity is swallowed.
     */
    public static void rateNow(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                if (intent2.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent2);
                }
            }
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Uses the deprecated getAllNetworkInfo list, and only entries whose type name is WIFI or
     * MOBILE count, so a connected network of any other type still yields false. Any exception,
     * such as a null ConnectivityManager, resets both flags and returns false.
     */
    public static boolean hasInternetConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //noinspection deprecation
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ni.isConnected()) {
                        haveConnectedWifi = true;
                    }
                }

                if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ni.isConnected()) {
                        haveConnectedMobile = true;
                    }
                }
            }
        } catch (Exception ignored) {
            haveConnectedWifi = false;
            haveConnectedMobile = false;
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Base64-decodes the input and decrypts it with AESUtil, using the UTF-8 bytes of
     * GlobalContent.Token as the key, then reads the result as UTF-8. Any failure, including a
     * null input, is logged and becomes the literal string "NULL", so callers must compare against
     * that text rather than null.
     */
    public static String decodeSource(String base64_source) {
        try {
            byte[] encryptedData = Base64.decode(base64_source.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            byte[] keyData = GlobalContent.Token.getBytes(StandardCharsets.UTF_8);

            byte[] decryptedData = AESUtil.decrypt(encryptedData, keyData);

            return new String(decryptedData, StandardCharsets.UTF_8);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return "NULL";
    }

    /**
     * Both version getters query the app's own package with flags 0. NameNotFoundException is
     * passed to the caller rather than caught.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionName;
    }

    /**
     * Prefers the country of the registered mobile network and falls back to the locale's country
     * when that is null or empty, as on a device without a SIM. A null context yields the string
     * "NULL". The fallback can itself be empty when the locale carries no region.
     */
    public static String getCountry(Context context) {


        if (context == null) {
            return "NULL";
        }

        //获取电话的状态
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getNetworkCountryIso();

        if (countryCode == null || "".equalsIgnoreCase(countryCode)) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        return countryCode;
    }


    /**
     * Parses an HTTP-date style string (weekday, day, month name, year, time, zone). The pattern
     * is built with Locale.US so English day and month names parse whatever the device language.
     */
    public static void synServerDate(String server_date) {

        SimpleDateFormat sdf = new SimpleDateFormat("EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz", Locale.US);
        long localtime = Calendar.getInstance().getTimeInMillis();

        Date date = null;
        try {
            date = sdf.parse(server_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            long nowtime = date.getTime();
            long diffTime = nowtime - localtime; //毫秒
            // The difference is server minus local milliseconds. A server 90 s ahead gives +90000,
            // which is stored. A 30 s gap is under the 60000 ms threshold, so the earlier stored
            // difference stays as it was. An unparsable string only logs a stack trace, and
            // nothing is stored or logged as a difference.
            if (Math.abs(diffTime) > 60 * 1000) {
                AppConfiguration.putDifferenceT(diffTime);
            }

            LogUtils.Companion.d("TOKEN_DATE_DIFF", "" + diffTime);
        }
    }

    /**
     * Formats both instants as yyyy-MM-dd in the default time zone and compares the strings. So
     * 00:05 and 23:55 of one calendar day match, while two instants a few minutes apart across
     * midnight do not. It reads the raw device clock and does not apply the stored server
     * difference.
     */
    public static boolean isNowDay(long millis) {

        Date date = new Date(millis); // 前一个时间
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStrBefore = df.format(date);

        long nowTimeMillis = Calendar.getInstance().getTimeInMillis();
        Date date1 = new Date(nowTimeMillis); // 后一个时间

        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStrNow = df1.format(date1);

        return dateStrNow.equals(dateStrBefore);
    }

    /**
     * The title follows RennoNorApplication.connection_status, and any status other than the three
     * listed falls back to the app name. Tapping the notification opens MainActivity.
     */
    public static Notification getMyActivityNotification(Context context, String msg, String unused) {

        Intent startupIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startupIntent, 0);

        String title;
        if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.DISCONNECTED) {
            title = context.getString(R.string.string_notification_tap_to_connect);
        } else if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
            title = context.getString(R.string.string_main_connecting);
        } else if (RennoNorApplication.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            title = context.getString(R.string.string_main_connected);
        } else {
            title = context.getString(R.string.app_name);
        }

        // A msg equal to "NULL" in any case forces the app-name title over the status text. A null
        // msg throws NullPointerException here.
        if (msg.equalsIgnoreCase("NULL")) {
            title = context.getString(R.string.app_name);
        }

        // From API 26 the platform builder takes the channel id directly. Below that the compat
        // builder is used, since channels do not exist on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, RennoNorApplication.CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.mipmap.ic_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            return new NotificationCompat.Builder(context, RennoNorApplication.CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(R.mipmap.ic_notification_icon)
                    .setContentIntent(pendingIntent)
                    .build();
        }
    }

    public static Bitmap getBitmapFromUri(Activity ac, Uri uri)
            throws FileNotFoundException, IOException {
        // First pass: inJustDecodeBounds fills only outWidth and outHeight without allocating
        // pixels. That pass consumes the stream, which is why it is closed and reopened for the
        // real decode.
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // Both dimensions stay -1 when the stream is not a decodable image, and then null is
        // returned without a second decode.
        if ((originalWidth == -1) || (originalHeight == -1)) {
            return null;
        }

        // target bounds used to pick the sample size
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // Sample size is the integer ratio of the longer side to its target, e.g. 2000x1000 gives
        // 2000/480 = 4. A square image is scaled by its width.
        if (originalWidth >= originalHeight && originalWidth > ww) {
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {
            // A portrait 1000x3000 image takes the height branch: 3000/800 = 3.75, truncated to 3.
            // An image that fits inside 480x800 keeps 1 and is decoded at full size.
            be = (int) (originalHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The decoder rounds inSampleSize down to a power of two, so a computed 3 decodes at half
        // size.
        bitmapOptions.inSampleSize = be;
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        // If the second decode returns null, compressImage fails on it with a
        // NullPointerException.
        return compressImage(bitmap);
    }


    /**
     * The loop stops at quality 0, so an image still above 100 KB there is kept at that quality.
     */
    public static Bitmap compressImage(Bitmap image) {

        // Starts at quality 100 and steps down by 10 (100, 90, … 0) while the encoded size exceeds
        // 100. Integer division gives the size in whole KB, so a 100.9 KB result counts as 100 and
        // stops the loop. The accepted JPEG is decoded back into a Bitmap, which keeps the pixel
        // size but carries the compression artefacts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
}
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public static String bitmapToBase64(Bitmap bitmap) {

        // A null bitmap gives a null result. The bytes are read after close, which works because
        // closing a ByteArrayOutputStream has no effect. NO_WRAP keeps the Base64 on one line with
        // no newline characters.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses 1024-based units. 0 gives an empty string, 1536 gives "1.5 KB", and 150 MiB gives "150
     * MB", since KB and MB values above 100 drop the decimal. Exactly 1024 bytes prints "1024 B"
     * because the KB test is strictly greater. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String byteToMB(long byteSize) {
        if (byteSize == 0L) {
            return "";
        } else if (byteSize >= 1024L * 1024L * 1024L) {
            float sizeF = (float) byteSize / (1024 * 1024 * 1024);
            return String.format("%.1f GB", sizeF);
        } else if (byteSize >= 1024L * 1024L) {
            float sizeF = byteSize / 1048576.0F;
            return String.format(sizeF > 100 ? "%.0f MB" : "%.1f MB", sizeF);
        } else if (byteSize > 1024L) {
            float sizeF = byteSize / 1024.0F;
            return String.format(sizeF > 100 ? "%.0f KB" : "%.1f KB", sizeF);
        }
        return String.format("%d B", byteSize);
    }

    /**
     * Returns whether an ad may show at a position. After the global limits, the position's record
     * is read from the AdMob store or, for every other source, from the second store. A record
     * that is absent or parses to null allows the ad.
     */
    public static boolean checkAdShowConfig(AdsCacheData.AdSource adSource, AdsCacheData.Position position) {
        try {
            // The product config's daily limits on clicks and impressions of all ads close every
            // position; without stored limits nothing is closed.
            MMKV settings = MMKV.mmkvWithID("vpn_settings");
            if (settings.decodeInt("ad_click_times", 0) >= settings.decodeInt("ad_click_limit", Integer.MAX_VALUE)
                    || settings.decodeInt("ad_impress_times", 0) >= settings.decodeInt("ad_impress_limit", Integer.MAX_VALUE)) {
                return false;
            }
            MMKV mmkv;
            if (AdsCacheData.AdSource.AdMob.equals(adSource)) {
                mmkv = MMKV.mmkvWithID("fp_admob_ads_settings");
            } else {
                mmkv = MMKV.mmkvWithID("fp_fb_ads_settings");
            }
            PositionAdsInfo adsInfo = JSON.parseObject(mmkv.decodeString(position.name()), PositionAdsInfo.class);

            if (adsInfo == null) return true;

            int adsClickTimesLimit = adsInfo.getAdsClickTimesLimit();
            int adsShowTimesLimit = adsInfo.getAdsShowTimesLimit();
            int adsClickTimes = adsInfo.getAdsClickTimes();
            int adsShowTimes = adsInfo.getAdsShowTimes();

            long adsShowFlagTime = adsInfo.getAdsShowTimeFlag();

            // A zero day flag marks a record never stamped, which is stamped with now and allowed.
            // A flag from an earlier calendar day resets both counters, sets canShow and restamps,
            // so the first check of a new day allows. On the same day the ad is allowed only while
            // both counts are below their limits. For example, with a click limit of 3 and 3
            // clicks it is refused and canShow false is saved.
            if (adsShowFlagTime != 0) { // 初次安装不算第二天，否则需要判断第二天
                if (!isNowDay(adsShowFlagTime)) {
                    adsInfo.setAdsClickTimes(0);
                    adsInfo.setAdsShowTimes(0);
                    adsInfo.setCanShow(true);
                    adsInfo.setAdsShowTimeFlag(Calendar.getInstance().getTimeInMillis());

                    // Writing back at once means later update calls add to the reset counters
                    // rather than to the previous day's.
                    String s = JSON.toJSONString(adsInfo);
                    mmkv.encode(position.name(), s);

                    return true;
                } else {
                    if (adsClickTimes < adsClickTimesLimit && adsShowTimes < adsShowTimesLimit) {
                        adsInfo.setCanShow(true);
                        String s = JSON.toJSONString(adsInfo);
                        mmkv.encode(position.name(), s);
                        return true;
                    } else {
                        adsInfo.setCanShow(false);
                        String s = JSON.toJSONString(adsInfo);
                        mmkv.encode(position.name(), s);
                        return false;
                    }
                }

            } else {
                adsInfo.setAdsShowTimeFlag(Calendar.getInstance().getTimeInMillis());
                String s = JSON.toJSONString(adsInfo);
                mmkv.encode(position.name(), s);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Each public updater passes -1 for the fields it leaves alone. It then reruns
     * checkAdShowConfig so that the stored canShow flag and the day rollover reflect the change.
     */
    public static void updateAdShowConfigShow(AdsCacheData.AdSource adSource, AdsCacheData.Position position, int addShows) {
        updateAdShowConfig(adSource, position, addShows, -1, -1);
        // 替换一次更新后检测
        checkAdShowConfig(adSource, position);
    }

    public static void updateAdShowConfigClick(AdsCacheData.AdSource adSource, AdsCacheData.Position position, int addClicks) {
        updateAdShowConfig(adSource, position, -1, addClicks, -1);
        // 替换一次更新后检测
        checkAdShowConfig(adSource, position);
    }

    /**
     * Stamps the day flag with the current time, so the check that follows sees the same day and
     * only compares counts against limits.
     */
    public static void updateAdShowConfigTime(AdsCacheData.AdSource adSource, AdsCacheData.Position position) {
        updateAdShowConfig(adSource, position, -1, -1, Calendar.getInstance().getTimeInMillis());
        // 替换一次更新后检测
        checkAdShowConfig(adSource, position);
    }

    /**
     * Reads, adjusts and rewrites the position's JSON record. -1 is the leave-unchanged marker, so
     * a delta of exactly -1 cannot be applied. Without an existing record nothing is created or
     * written.
     */
    private static void updateAdShowConfig(AdsCacheData.AdSource adSource, AdsCacheData.Position position, int addShows, int addClicks, long adShowTimeFlag) {
        MMKV mmkv;
        if (AdsCacheData.AdSource.AdMob.equals(adSource)) {
            mmkv = MMKV.mmkvWithID("fp_admob_ads_settings");
        } else {
            mmkv = MMKV.mmkvWithID("fp_fb_ads_settings");
        }
        PositionAdsInfo adsInfo = JSON.parseObject(mmkv.decodeString(position.name()), PositionAdsInfo.class);

        if (adsInfo == null) return;

        if (addClicks != -1) {
            adsInfo.setAdsClickTimes(adsInfo.getAdsClickTimes() + addClicks);
        }
        if (addShows != -1) {
            adsInfo.setAdsShowTimes(adsInfo.getAdsShowTimes() + addShows);
        }
        if (adShowTimeFlag != -1) {
            adsInfo.setAdsShowTimeFlag(adShowTimeFlag);
        }

        String s = JSON.toJSONString(adsInfo);
        mmkv.encode(position.name(), s);
        LogUtils.Companion.d("ADS_POSITION_CONFIG", "--NEW--" + position.name() + "---" + adSource.name() + "---" + s);
    }


    /**
     * Maps AdsCacheData position numbers to Position enum names. Any number without a case,
     * including values outside all constants, maps to SPLASHAD.
     */
    public static String positionNumber2String(int position) {
        String positionString;
        switch (position) {
            case AdsCacheData.AD_POSITION_CONNECT:
                positionString = AdsCacheData.Position.CONNECTAD.name();
                break;
            case AdsCacheData.AD_POSITION_DISCONNECT:
                positionString = AdsCacheData.Position.DISCONNECTAD.name();
                break;
            case 5:
                positionString = AdsCacheData.Position.EMBEDAD.name();
                break;
            case AdsCacheData.AD_POSITION_CONNECT_REPORT:
                positionString = AdsCacheData.Position.CONNECTREPORTAD.name();
                break;
            case AdsCacheData.AD_POSITION_LOCAL:
                positionString = AdsCacheData.Position.LOCALAD.name();
                break;
            case AdsCacheData.AD_POSITION_BACK:
                positionString = AdsCacheData.Position.BACKAD.name();
                break;
            case AdsCacheData.AD_POSITION_OPEN:
                positionString = AdsCacheData.Position.OPENAD.name();
                break;
            case AdsCacheData.AD_POSITION_BANNER:
                positionString = AdsCacheData.Position.MAINBANNERAD.name();
                break;
            default:
                positionString = AdsCacheData.Position.SPLASHAD.name();
        }
        return positionString;
    }

    /**
     * Keeps installed applications whose FLAG_SYSTEM bit is clear and logs each one kept.
     * Preinstalled apps that were updated still carry FLAG_SYSTEM and are left out. On API 30 and
     * later the list is limited by the app's package visibility.
     */
    public static ArrayList<ApplicationInfo> getUserApps(Application application) {
        List<ApplicationInfo> packages = application.getPackageManager().getInstalledApplications(0);
        ArrayList<ApplicationInfo> userApps = new ArrayList<>();
        for (ApplicationInfo info: packages) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                //非系统应用
                Log.d("usersApps", "---"+info.packageName);
                userApps.add(info);
            }
        }
        return userApps;
    }
}
