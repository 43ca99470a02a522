/*
 * Stand-in for the AppsFlyer SDK's logger (not served by a registry): writes to the Android log
 * under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.util.Log;

import com.appsflyer.internal.AFg1aSDK;

public final class AFLogger {

    public static final AFLogger INSTANCE = new AFLogger();

    static final String TAG = "AppsFlyer";

    private AFLogger() {
    }

    /**
     * Debug line "[source] message".
     */
    public void d(AFg1aSDK source, String message) {
        Log.d(TAG, "[" + source + "] " + message);
    }
}
