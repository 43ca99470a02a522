/*
 * Builds random alphanumeric strings from one SecureRandom instance shared by all calls.
 */
package com.sq.sdk.tool.util;

import java.security.SecureRandom;

/**
 * Random text.
 */
public class RandomUtils {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * Letters and digits, length characters long.
     */
    public static String randomData(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS; a length of 0 gives an empty
            // string.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
