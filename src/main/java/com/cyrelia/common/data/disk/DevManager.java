/*
 * Gathers device identifiers for the SDK and turns each missing one into an empty string. The
 * SDK's own id is generated once as a random UUID and kept in preferences, so later calls return
 * the same value.
 */
package com.cyrelia.common.data.disk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.util.SQContextWrapper;
import com.sq.sdk.tool.util.SpUtils;
import com.starunion.sdk.AdvertisingIdClient;

import java.util.UUID;

/**
 * Device identifiers: the SDK's own dev id (made once and kept), the Android id, the AppsFlyer id
 * and the Google advertising id.
 */
public class DevManager {

    private static final String KEY_DEV = "sq_dev_id";

    private DevManager() {
    }

    /**
     * Synchronized so that two simultaneous first calls cannot each create and store a different
     * id.
     */
    public static synchronized String getDev() {
        String dev = SpUtils.getInstance().getString("sq_prefs_sea", KEY_DEV, "");
        if (TextUtils.isEmpty(dev)) {
            // A random UUID with the dashes removed: 32 hexadecimal characters.
            dev = UUID.randomUUID().toString().replace("-", "");
            SpUtils.getInstance().putString("sq_prefs_sea", KEY_DEV, dev, true);
        }
        return dev;
    }

    public static String getAndroidId() {
        Context context = SQContextWrapper.getApplicationContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getAfId() {
        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(SQContextWrapper.getApplicationContext());
        return id != null ? id : "";
    }

    public static String getGaid() {
        try {
            // Any failure of any kind yields an empty string rather than an exception.
            return AdvertisingIdClient.getGoogleAdId(SQContextWrapper.getApplicationContext());
        } catch (Exception e) {
            return "";
        }
    }
}
