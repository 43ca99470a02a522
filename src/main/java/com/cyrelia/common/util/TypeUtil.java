package com.cyrelia.common.util;

/**
 * Parsing that falls back to a default instead of throwing.
 */
public class TypeUtil {

    private TypeUtil() {
    }

    /**
     * trim lets " 42 " parse to 42. A null text, "4.2" or an overflowing "3000000000" all return
     * defaultValue.
     */
    public static int safeParseInteger(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
