/*
 * Dispatches a function name to one action, records any problem as an error string, and then
 * reports exactly one result to the optional callback. The singleton holds no state, so calls are
 * independent of each other.
 */
package com.cyrelia.common.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.privoza.login.other.PGSLoginManager;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Runs the SDK's functions by name for web pages and the game: "goto_connect_account" binds the
 * current user to PGS, "func_share" opens the system share sheet with the text under "data".
 * Each answers an empty Bundle once started; an unknown name or a failure answers onFailed.
 */
public class FunctionRouterManager {

    private static final String TAG = "【Router】";
    private static final FunctionRouterManager sInstance = new FunctionRouterManager();

    public static FunctionRouterManager getInstance() {
        return sInstance;
    }

    /**
     * Without a callback, the result is only logged.
     */
    public void call(Activity activity, String name, Bundle bundle) {
        call(activity, name, bundle, null);
    }

    public void call(Activity activity, String name, Bundle bundle, SqSimpleInternalCallback<Object> callback) {
        SqLogUtil.i(TAG + name + ", " + bundle);
        String error = null;
        try {
            // A null name makes the switch throw a NullPointerException, which the catch below
            // turns into an error.
            switch (name) {
                case "goto_connect_account":
                    UserInfo user = UserInfoManager.getInstance().getCurrentUser();
                    if (user == null) {
                        error = "Not logged in";
                    } else {
                        // Success is reported once binding has been started, not when it finishes.
                        new PGSLoginManager().checkBindAndBindPGS(user);
                    }
                    break;
                case "func_share":
                    // A null bundle, or one without "data", gives the share intent a null text
                    // extra.
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, bundle != null ? bundle.getString("data") : null);
                    // A null activity, or a device with nothing to handle the chooser, throws here
                    // and ends in onFailed.
                    activity.startActivity(Intent.createChooser(send, null));
                    break;
                default:
                    error = "Unknown function " + name;
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        if (error != null) {
            SqLogUtil.w(TAG + name + ": " + error);
        }
        // Every failure reports code -1. Only the message tells the causes apart.
        if (callback != null && error != null) {
            callback.onFailed(-1, error);
        } else if (callback != null) {
            callback.onSuccess(new Bundle());
        }
    }
}
