/*
 * Stand-in for the Google advertising-id client (not served by a registry): a per-install id kept
 * in preferences.
 */
package com.starunion.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    public static synchronized String getGoogleAdId(Context context) throws Exception {
        SharedPreferences sp = context.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
        String id = sp.getString("gaid", null);
        if (id == null) {
            // Real advertising ids are per device, not this per-install UUID.
            id = UUID.randomUUID().toString();
            sp.edit().putString("gaid", id).apply();
        }
        return id;
    }
}
