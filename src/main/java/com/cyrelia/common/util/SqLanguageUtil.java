/*
 * Resolves the SDK's locale, which is the locale set by the game or else the first device locale.
 * It also formats that locale and wraps contexts in it. The game's choice lives in one static
 * field that setSdkLocale changes at any time and that every method reads on each call.
 */
package com.cyrelia.common.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The locale the SDK speaks: the one the game set, else the device's.
 */
public class SqLanguageUtil {

    private static Locale sSdkLocale;

    private SqLanguageUtil() {
    }

    /**
     * The game's choice; null goes back to the device's locale.
     */
    public static void setSdkLocale(Locale locale) {
        sSdkLocale = locale;
    }

    public static Locale getLocale(Context context) {
        // get(0) is the user's first preferred device locale.
        return sSdkLocale != null ? sSdkLocale : context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The context, speaking the SDK's locale when the game set one.
     */
    public static Context wrap(Context context) {
        if (sSdkLocale == null) {
            return context;
        }
        // The configuration is copied, so the given context's own configuration stays unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(sSdkLocale);
        // Returns a new context whose resources resolve in sSdkLocale. The original context is not
        // changed.
        return context.createConfigurationContext(config);
    }

    /**
     * For example "en-US", or "en" without a country.
     */
    public static String getLanguageAndCountry(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        // For example, Locale("pt", "BR") gives "pt-BR", and Locale("fr") gives "fr".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }
}
