/*
 * Stand-in for the AppsFlyer attribution SDK (not served by a registry): the members the app
 * calls, doing the work locally. Events are logged and kept in memory; start runs the real
 * install-referrer query.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.internal.AFi1lSDK;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    private final AFi1lSDK referrer = new AFi1lSDK();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    /**
     * The install's AppsFlyer id, made once and kept.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = sp.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            sp.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    /**
     * Starts the SDK: runs the install-referrer query.
     */
    public void start(Context context) {
        // Here start only runs the install-referrer query, where the AppsFlyer SDK also reports
        // the launch to its servers.
        referrer.start(context);
    }

    /**
     * Logs the event and keeps it (name and a copy of its values).
     */
    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Events are only logged and kept in memory here, never sent, unlike the AppsFlyer SDK.
        Map<String, Object> values = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, values));
        Log.d(AFLogger.TAG, "logEvent " + eventName + " " + values);
    }

    /**
     * The values of each kept event of that name, oldest first.
     */
    public synchronized List<Map<String, Object>> getLoggedEvents(String eventName) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> event : events) {
            if (Objects.equals(event.getKey(), eventName)) {
                list.add(event.getValue());
            }
        }
        return list;
    }
}
