/*
 * Static wrappers over android.util.Log at five levels, all under the tag sqsdk.
 */
package com.sq.sdk.tool.util;

import android.util.Log;

/**
 * The SDK's log, written to logcat under one tag.
 */
public class SqLogUtil {

    private static final String TAG = "sqsdk";

    private SqLogUtil() {
    }

    public static void v(String msg) {
        // String.valueOf turns a null message into the text null, so null never reaches Log; the
        // other levels do the same.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
