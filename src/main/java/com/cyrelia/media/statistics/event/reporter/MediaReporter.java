/*
 * A lazy singleton on the application context whose constructor starts AppsFlyer, so the first
 * getInstance call starts that SDK. Each report logs the event name and then logs the event with
 * its values in AppsFlyer. An app open also asks RetentionHelper to report the retention day.
 */
package com.cyrelia.media.statistics.event.reporter;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the app's media events (first open, app open, retention days) to AppsFlyer, which it
 * starts when first used.
 */
public class MediaReporter {

    private static final String TAG = "【Advertising】";
    /**
     * volatile plus the double check in getInstance ensure one instance, and one AppsFlyer start,
     * across threads.
     */
    private static volatile MediaReporter sInstance;

    private final Context mContext;

    public static MediaReporter getInstance() {
        if (sInstance == null) {
            synchronized (MediaReporter.class) {
                if (sInstance == null) {
                    sInstance = new MediaReporter(SQContextWrapper.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private MediaReporter(Context context) {
        mContext = context;
        AppsFlyerLib.getInstance().start(context);
    }

    public void reportFirstOpen() {
        report("first_open", new HashMap<>());
    }

    /**
     * Reports the open, then the retention day it falls on.
     */
    public void reportAppOpen() {
        report("app_open", new HashMap<>());
        RetentionHelper.getInstance().reportRetention();
    }

    public void reportRetention(int day) {
        Map<String, Object> values = new HashMap<>();
        values.put("day", day);
        // The event name carries the day, so day 7 sends retention_day_7 with values {day=7}.
        report("retention_day_" + day, values);
    }

    private void report(String event, Map<String, Object> values) {
        SqLogUtil.i(TAG + "上报 " + event);
        AppsFlyerLib.getInstance().logEvent(mContext, event, values);
    }
}
