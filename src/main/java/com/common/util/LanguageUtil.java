package com.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The user's language choice: index 0 follows the system, 1 is simplified Chinese, 2 English.
 * Stored in the "language_setting" preferences.
 */
public class LanguageUtil {

    private static final String PREFS = "language_setting";
    private static final String KEY = "language_index";

    public static int getLanguageIndex(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 0);
    }

    public static void setLanguageIndex(Context context, int index) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, index).commit();
    }

    /** The chosen locale, or the system's when following it. */
    private static Locale getLocale(Context context) {
        switch (getLanguageIndex(context)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /** For attachBaseContext: a context whose resources use the chosen locale. */
    public static Context attachLocale(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        Locale locale = getLocale(base);
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(config);
    }

    /** Applies the chosen locale to the given context's own resources (e.g. the Application's). */
    public static void applyLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void updateLocale(Context context) {
        applyLanguage(context);
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(currentLocale(context).getLanguage());
    }

    /** True when the app shows a language other than Chinese. */
    public static boolean isForeignLanguage(Context context) {
        return !isChinese(context);
    }

    private static Locale currentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
