/*
 * Keeps the app's chosen language as static state. init reads the stored language type through
 * AppConfiguration and sets a two-letter language code plus the country of the context's current
 * locale; changeLanguage sets the same fields and stores the new type. getStringById reads strings
 * through the application Resources captured by initResources, so init or initResources must run
 * before any lookup. The numeric types are shared with LanguageUtils, whose getSetLocale turns the
 * same stored value into a Locale.
 */
package com.rennonor.vpn.utils.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class ChangeLanguageHelper {


    /**
     * Null until initResources runs, and every lookup in getStringById goes through it.
     */
    private static Resources mResources;
    /**
     * Two-letter code such as "zh" or "en"; it starts empty, which getStringById treats the same
     * as null.
     */
    private static String mLanguage = "";
    private static String mAutoCountry;
    /**
     * Public and mutable. Every branch of init and changeLanguage fills it from the context's
     * configuration locale, not from the chosen language, so picking Spanish while that locale is
     * de_DE leaves it "DE".
     */
    public static String country;


    /**
     * These numbers are stored through AppConfiguration and also matched by
     * LanguageUtils.getSetLocale, so renumbering changes what an already stored preference means.
     */
    public static final int LANGUAGE_CHINA_S = 1;
    public static final int LANGUAGE_CHINA_F = 2;
    public static final int LANGUAGE_ENGLISH = 3;
    public static final int LANGUAGE_SPANISH = 4;
    public static final int LANGUAGE_THAILAND = 5;
    public static final int LANGUAGE_JAPANESE = 6;
    public static final int LANGUAGE_KOREAN = 7;
    public static final int LANGUAGE_AR = 8;
    public static final int LANGUAGE_RUSSIAN = 9;
    public static final int LANGUAGE_GERMAN = 10;
    public static final int LANGUAGE_PT = 11;
    public static final int LANGUAGE_FRENCH = 12;
    public static final int LANGUAGE_HI = 13;
    public static final int LANGUAGE_IN = 14;
    public static final int LANGUAGE_FA = 15;


    /**
     * Zero means follow the system; init then takes the language of the JVM default locale.
     */
    public static final int LANGUAGE_DEFAULT = 0;


    public static void init(Context context) {
        initResources(context);
        // Every branch takes country the same way and only the language code differs; types 1 and
        // 2 both give "zh".
        switch (AppConfiguration.getLanguageType(context)) {
            case LANGUAGE_DEFAULT://跟随系统
                country = context.getResources().getConfiguration().locale.getCountry();
                // Locale.getDefault may already have been replaced by LanguageUtils.wrapContext,
                // in which case this yields the language chosen there rather than the device's.
                final Locale locale = Locale.getDefault();
                mLanguage = locale.getLanguage();
                break;
            case LANGUAGE_CHINA_S:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "zh";
                break;
            case LANGUAGE_CHINA_F:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "zh";
                break;
            case LANGUAGE_ENGLISH:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "en";
                break;
            case LANGUAGE_SPANISH:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "es";
                break;
            case LANGUAGE_THAILAND:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "th";
                break;
            case LANGUAGE_JAPANESE:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ja";
                break;
            case LANGUAGE_KOREAN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ko";
                break;
            case LANGUAGE_AR:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ar";
                break;

            case LANGUAGE_RUSSIAN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ru";
                break;
            case LANGUAGE_GERMAN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "de";
                break;
            case LANGUAGE_PT:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "pt";
                break;
            case LANGUAGE_FRENCH:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "fr";
                break;
            case LANGUAGE_HI:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "hi";
                break;
            case LANGUAGE_IN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "in";
                break;
            case LANGUAGE_FA:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "fa";
                break;


            // A stored value outside 0 to 15, for example 99, falls back to English.
            default:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "en";
                break;
        }
        // Read after the switch, so it reflects the JVM default as it stands at the end of init.
        mAutoCountry = Locale.getDefault().getCountry();
    }

    /**
     * Never returns null: a null or empty lookup result becomes an empty string.
     */
    public static String getStringById(int textId) {
        String text = null;
        if (mLanguage == null || "".equals(mLanguage)) {
            text = mResources.getString(textId, "");
        } else {
            // The language code is passed as the single format argument of Resources.getString, so
            // it changes the text only where the resource string has a format placeholder; the
            // text's language comes from the configuration of mResources.
            text = mResources.getString(textId, mLanguage);
        }
        if (text != null && text.length() > 0) {
            return text;
        }
        return "";
    }

    /**
     * Sets the fields and stores the type together; a value with no case, such as 16, changes and
     * stores nothing.
     */
    public static void changeLanguage(Context context, int language) {
        switch (language) {
            case LANGUAGE_DEFAULT://跟随系统
                country = context.getResources().getConfiguration().locale.getCountry();
                // Unlike init, this case sets "en" rather than the default locale's language; the
                // next init replaces it.
                mLanguage = "en";
                AppConfiguration.putLanguageType(context, LANGUAGE_DEFAULT);
                break;
            case LANGUAGE_CHINA_S:
                mLanguage = "zh";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_CHINA_S);
                break;
            case LANGUAGE_CHINA_F:
                mLanguage = "zh";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_CHINA_F);
                break;
            case LANGUAGE_ENGLISH:
                mLanguage = "en";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_ENGLISH);
                break;
            case LANGUAGE_SPANISH:
                mLanguage = "es";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_SPANISH);
                break;
            case LANGUAGE_THAILAND:
                mLanguage = "th";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_THAILAND);
                break;
            case LANGUAGE_JAPANESE:
                mLanguage = "ja";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_JAPANESE);
                break;
            case LANGUAGE_KOREAN:
                mLanguage = "ko";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_KOREAN);
                break;
            case LANGUAGE_AR:
                mLanguage = "ar";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_AR);
                break;

            case LANGUAGE_RUSSIAN:
                mLanguage = "ru";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_RUSSIAN);
                break;

            case LANGUAGE_GERMAN:
                mLanguage = "de";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_GERMAN);
                break;

            case LANGUAGE_PT:
                mLanguage = "pt";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_PT);
                break;
            case LANGUAGE_FRENCH:
                mLanguage = "fr";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_FRENCH);
                break;
            case LANGUAGE_HI:
                mLanguage = "hi";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_HI);
                break;
            case LANGUAGE_IN:
                mLanguage = "in";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_IN);
                break;
            case LANGUAGE_FA:
                mLanguage = "fa";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_FA);
                break;
        }
        // On API 24 and up this method only changes the fields and the stored type;
        // LanguageUtils.wrapContext reads that stored type each time it builds a context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtils.applyChange(context);
        }
    }


    /**
     * 是否是默认语言
     */
    public static boolean getDefaultLanguage() {
        // True only for country "CN"; before init or changeLanguage sets country it is null, which
        // gives false.
        if ("CN".equals(country)) {
            //中文
            return true;
        } else {
            //英文
            return false;
        }

    }


    /**
     * Uses the application context's resources, so the static field does not keep an activity
     * alive.
     */
    public static void initResources(Context context) {
        mResources = context.getApplicationContext().getResources();
    }


}
