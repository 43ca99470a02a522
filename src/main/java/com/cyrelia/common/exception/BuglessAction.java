/*
 * Turns a caught exception into a log line with its stack trace and an sdk_catch_exception event
 * holding the type, message, extra text and exception string.
 */
package com.cyrelia.common.exception;

import android.util.Log;

import com.cyrelia.common.report.EventReporter;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a caught exception and reports it as an event.
 */
public class BuglessAction {

    public static final String EVENT = "sdk_catch_exception";

    private BuglessAction() {
    }

    public static void reportCatchException(Throwable e, String msg, BuglessActionType type) {
        reportCatchException(e, msg, null, type);
    }

    public static void reportCatchException(Throwable e, String msg, String extra, BuglessActionType type) {
        // A null extra is left out of the log line, and a null throwable gives an empty stack
        // trace.
        SqLogUtil.e("[Bugless] " + type + ": " + msg + (extra != null ? ", " + extra : "")
                + "\n" + Log.getStackTraceString(e));
        Map<String, Object> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("msg", msg);
        // A null extra and a null exception are still put into the map, as null values.
        params.put("extra", extra);
        params.put("exception", e != null ? e.toString() : null);
        EventReporter.getInstance().report(EVENT, params);
    }
}
