/*
 * Turns the language type stored through AppConfiguration into a Locale and applies it in one of
 * two ways: wrapContext builds a new context with that locale, while applyChange rewrites the
 * given context's Resources in place. Both go through getSetLocale, which reads the stored type on
 * every call, so the type must be stored first, for example by
 * ChangeLanguageHelper.changeLanguage. On API 24 and up both also set the process default locale
 * list, and wrapContext sets the JVM default locale too.
 */
package com.rennonor.vpn.utils.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.bus.ActivityManager;
import com.rennonor.vpn.ui.activity.MainActivity;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Built once at class load with whatever RennoNorApplication.country holds then. A later
     * country change does not reach these constants.
     */
    public static final Locale SPANISH = new Locale("es", RennoNorApplication.country); // 西班牙文
    public static final Locale THAILAND = new Locale("th", RennoNorApplication.country);// 泰语
    public static final Locale AR = new Locale("ar", RennoNorApplication.country);// 阿拉伯
    public static final Locale RUSSIAN = new Locale("ru", RennoNorApplication.country);// 俄语
    public static final Locale PT = new Locale("pt", RennoNorApplication.country);// 葡萄牙
    public static final Locale CHINESE = new Locale("zh", RennoNorApplication.country);
    public static final Locale ENGLISH = new Locale("en", RennoNorApplication.country);
    public static final Locale FRANCE = new Locale("fr", RennoNorApplication.country);
    public static final Locale FA = new Locale("fa", RennoNorApplication.country);//伊朗波斯语
    public static final Locale IN = new Locale("in", RennoNorApplication.country);//印尼语
    public static final Locale HI = new Locale("hi", RennoNorApplication.country);//印地语

    private static String country=null;
    // The JVM default before wrapContext or applyChange first overwrite it.
    private static final Locale SYSTEM_DEFAULT = Locale.getDefault();

    /**
     * The cases are the ChangeLanguageHelper LANGUAGE_* constants. Value 1 gives
     * Locale.CHINESE with no region and 2 gives traditional Chinese (zh_TW). Japanese, Korean and
     * German use platform constants instead of
     * the country-based ones. Unknown values give ENGLISH.
     */
    public static Locale getSetLocale(Context context) {
        final int language = AppConfiguration.getLanguageType(context);
        country=context.getResources().getConfiguration().locale.getCountry();
        Locale setLocale;
        switch (language) {
            case ChangeLanguageHelper.LANGUAGE_DEFAULT://跟随系统
                // On API 24+ the first entry of the system locale list is used. Older versions
                // fall back to the JVM default as it was before wrapContext and applyChange set it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Resources.getSystem reports the device configuration, not the app's, so a
                    // locale set by wrapContext does not feed back into the system-following
                    // choice.
                    setLocale=Resources.getSystem().getConfiguration().getLocales().get(0);
                    return Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    setLocale=SYSTEM_DEFAULT;
                    return setLocale;
                }
            case ChangeLanguageHelper.LANGUAGE_CHINA_S:
                setLocale= Locale.CHINESE;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_CHINA_F:
                setLocale= Locale.TRADITIONAL_CHINESE;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_ENGLISH:
                // If RennoNorApplication.country held "US" at class load, type 4 gives es_US
                // whatever the device country is now.
                setLocale= ENGLISH;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_SPANISH:
                setLocale= SPANISH;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_THAILAND:
                setLocale= THAILAND;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_JAPANESE:
                // Locale.JAPAN and Locale.KOREA carry their own regions, JP and KR, while
                // Locale.GERMAN has none.
                setLocale= Locale.JAPAN;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_KOREAN:
                setLocale= Locale.KOREA;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_AR:
                setLocale= AR;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_RUSSIAN:
                setLocale= RUSSIAN;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_GERMAN:
                setLocale= Locale.GERMAN;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_PT:
                setLocale= PT;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_FRENCH:
                setLocale= FRANCE;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_HI:
                setLocale= HI;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_IN:
                setLocale= IN;
                return setLocale;
            case ChangeLanguageHelper.LANGUAGE_FA:
                setLocale= FA;
                return setLocale;
            default:
                setLocale= ENGLISH;
                return setLocale;
        }
    }

    /**
     * The caller should use the returned context, since that is the one built from the updated
     * configuration.
     */
    public static Context wrapContext(Context context) {
        Resources res = context.getResources();
        Locale newLocale = getSetLocale(context);
        Configuration conf = res.getConfiguration();
        conf.setLocale(newLocale);
        conf.locale = newLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A one-entry list leaves the chosen locale as the only one the resources consider,
            // and LocaleList.setDefault makes it the process default list as well.
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
        }
        context.createConfigurationContext(conf);
        // ChangeLanguageHelper.init reads this JVM default in its system-following case.
        Locale.setDefault(newLocale);
        context = context.createConfigurationContext(conf);
        return context;
    }


   public static void toRestartMainActivity(Activity activity){
       Intent intent = new Intent(activity, MainActivity.class);
       // CLEAR_TASK with NEW_TASK removes the current task's activities, so MainActivity is
       // created anew; the app's ActivityManager exit runs before startActivity, which still uses
       // the passed activity as its context.
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
       ActivityManager.getActivityManager().exit();
       activity.startActivity(intent);
   }

    /**
     * Changes the passed context's own Resources instead of creating a new context;
     * ChangeLanguageHelper.changeLanguage calls it below API 24.
     */
    public static void applyChange(Context context) {
        final Resources resources = context.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();
        final Locale locale = getSetLocale(context);
        // On API 24 and up the configuration and the process default both get a one-entry locale
        // list; below that only the locale field and layout direction change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.locale = locale;
            try {
                // Gives right-to-left layout for locales such as ar and fa; if it throws, the
                // stack trace is printed and the locale is still applied.
                config.setLayoutDirection(locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Later lookups through this same Resources object use the new locale.
        resources.updateConfiguration(config, dm);
    }

}
