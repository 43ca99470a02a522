/*
 * Resolves plugins by interface type and name: it looks the pair up in a fixed table of class
 * names, loads the class by reflection and keeps one instance per key. The private constructor of
 * the single shared instance fills the table. Lookups are synchronized, so each plugin is built at
 * most once. A failed load is logged and remembered as null, so callers must treat null as not
 * supported, and the load is never retried.
 */
package com.cyrelia.plugin;

import com.sq.sdk.tool.util.SqLogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes plugins from a table of class names per (interface, name); a class that is absent means
 * the plugin is not supported.
 */
public class PluginManager {

    private static final PluginManager sInstance = new PluginManager();

    private final Map<String, String> mTable = new HashMap<>();
    private final Map<String, Object> mPlugins = new HashMap<>();

    public static PluginManager getInstance() {
        return sInstance;
    }

    private PluginManager() {
        mTable.put("com.cyrelia.login.base.ILogin/pgs", "com.cyrelia.login.pgs.PGSLogin");
        mTable.put("com.cyrelia.iap.base.Iap/google", "com.cyrelia.iap.google.GoogleIap");
        mTable.put("com.cyrelia.iap.base.http.CombineOrderHttpHelper$VerifyTokenBuilder/google",
                "com.cyrelia.iap.google.GoogleVerifyBuilder");
    }

    /**
     * The plugin, made once; null when none is there.
     */
    public synchronized <T> T getPlugin(Class<T> type, String name) {
        // Key is the interface's binary name, then "/", then the name; ILogin with "pgs" gives
        // "com.cyrelia.login.base.ILogin/pgs". Nested types use '$', as the VerifyTokenBuilder
        // entry shows.
        String key = type.getName() + "/" + name;
        if (!mPlugins.containsKey(key)) {
            Object plugin = null;
            String className = mTable.get(key);
            if (className != null) {
                try {
                    // plugin classes may be package-private
                    Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
                    constructor.setAccessible(true);
                    plugin = constructor.newInstance();
                } catch (ReflectiveOperationException | LinkageError e) {
                    SqLogUtil.w("[Plugin] " + key + " absent: " + e);
                }
            }
            // Null is stored too, so a missing or failing class is tried only once; containsKey,
            // not get, tells a cached null from a key never tried.
            mPlugins.put(key, plugin);
        }
        // cast passes null through, but a table class that loads without implementing type throws
        // ClassCastException here.
        return type.cast(mPlugins.get(key));
    }
}
