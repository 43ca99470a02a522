package com.cyrelia.common.util;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the SDK speaks: the device's.
 */
public class SqLanguageUtil {

    private SqLanguageUtil() {
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * For example "en-US", or "en" without a country.
     */
    public static String getLanguageAndCountry(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }
}
