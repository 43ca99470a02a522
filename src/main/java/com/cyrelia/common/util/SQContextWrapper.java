/*
 * Holds one process-wide context that utilities such as ToastView and SqResUtilEx read. It stays
 * null until setApplicationContext has been called.
 */
package com.cyrelia.common.util;

import android.content.Context;

/**
 * Holds the application context, set once by the application class.
 */
public class SQContextWrapper {

    private static Context sApplicationContext;

    private SQContextWrapper() {
    }

    public static void setApplicationContext(Context context) {
        // Stores the application context rather than the given one, so an activity passed in is
        // not held. Passing null clears the stored context.
        sApplicationContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
