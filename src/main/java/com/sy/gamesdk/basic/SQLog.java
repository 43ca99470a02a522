/*
 * Static wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * instead of passing null on.
 */
package com.sy.gamesdk.basic;

import android.util.Log;

/**
 * The bridge's log, under the caller's tag.
 */
public class SQLog {

    private SQLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
