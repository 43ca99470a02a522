/*
 * Reports whether this process is the first to run since the flag was stored. The answer is cached
 * for the process's life, and the flag is written on the first call.
 */
package com.cyrelia.common.util;

import com.sq.sdk.tool.util.SpUtils;

/**
 * Whether this process is the app's first start since install.
 */
public class SqAppFlagUtil {

    private static Boolean sFirstOpen;

    private SqAppFlagUtil() {
    }

    /**
     * True for the whole first process, false in every later one.
     */
    public static synchronized boolean isFirstOpen() {
        // The answer is computed once and cached, so later calls in this process still say true
        // even though the flag has already been written.
        if (sFirstOpen == null) {
            sFirstOpen = !SpUtils.getInstance().getBoolean("sq_prefs_sea", "has_opened", false);
            // Written on the first call, so the next process reads true from storage and reports
            // false.
            SpUtils.getInstance().putBoolean("sq_prefs_sea", "has_opened", true, false);
        }
        return sFirstOpen;
    }
}
