/*
 * Holds the update offer that Gson reads from the activation reply, and records in preferences
 * whether an update is pending and of which type.
 */
package com.cyrelia.common.data.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.SpUtils;

/**
 * The update the server offers at activation: type 1 is forced.
 */
public class SqUpdateConfigBean {

    @SerializedName("type")
    public int mUpdateType;
    @SerializedName("version_code")
    public int mVersionCode;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("content")
    public String mContent;

    /**
     * Whether the offered version is newer than the app's.
     */
    public boolean checkUpdate(Context context) {
        // Compares version codes only: an offer of 12 against an installed 11 is newer, while 11
        // or lower is not.
        return mVersionCode > AppUtils.getAppVersionCode(context, context.getPackageName());
    }

    public static void save(boolean hasUpdate) {
        // Records the type as 0 when none is given.
        save(hasUpdate, 0);
    }

    /**
     * Keeps whether an update is pending, and its type.
     */
    public static void save(boolean hasUpdate, int updateType) {
        // Both values are written on every call, so save(false) also resets the stored type to 0.
        SpUtils.getInstance().putBoolean("sq_prefs_sea", "update_has", hasUpdate, false);
        SpUtils.getInstance().putInt("sq_prefs_sea", "update_type", updateType, false);
    }
}
