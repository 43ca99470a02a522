/*
 * Static facade over android.util.Log: the static methods forward to one shared Logger tagged
 * sqsdk, and m(tag) returns a Logger that writes the same levels under another tag.
 */
package com.sq.tool.logger;

import android.util.Log;

/**
 * Logcat logger: static calls log under the default tag, {@link #m(String)} gives one for a tag.
 */
public class SQLog {

    private static final Logger DEFAULT = new Logger("sqsdk");

    private SQLog() {
    }

    public static Logger m(String tag) {
        // Returns a new Logger on each call; a Logger holds only its tag, so two with the same tag
        // log alike.
        return new Logger(tag);
    }

    public static void v(String msg) {
        DEFAULT.v(msg);
    }

    public static void d(String msg) {
        DEFAULT.d(msg);
    }

    public static void i(String msg) {
        DEFAULT.i(msg);
    }

    public static void w(String msg) {
        DEFAULT.w(msg);
    }

    public static void e(String msg) {
        DEFAULT.e(msg);
    }

    public static void e(String msg, Throwable t) {
        DEFAULT.e(msg, t);
    }

    /**
     * The same calls under one tag.
     */
    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void v(String msg) {
            // A null message is logged as the text null.
            Log.v(tag, String.valueOf(msg));
        }

        public void d(String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void i(String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void w(String msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void e(String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void e(String msg, Throwable t) {
            // This overload of Log.e also writes the throwable's stack trace.
            Log.e(tag, String.valueOf(msg), t);
        }
    }
}
