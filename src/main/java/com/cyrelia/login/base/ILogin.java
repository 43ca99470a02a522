/*
 * Contract for a third-party login: login starts it on the activity, and the plugin ends it
 * through a LoginCallback method tagged with its merchant id.
 */
package com.cyrelia.login.base;

import android.app.Activity;

/**
 * A third-party login plugin.
 */
public interface ILogin {

    void login(Activity activity, LoginCallback callback);

    interface LoginCallback {
        /**
         * data is what the SDK's server takes to log the user in (for PGS the server auth code).
         */
        void onSuccess(String merchantId, String pkgName, String data);

        void onCancel(String merchantId);

        void onError(String merchantId, int errorCode, String errorMsg);
    }
}
