/*
 * Listens for the outcome of connecting to the Play Install Referrer service. The setup response
 * code, together with the client and context captured at construction, goes to the SDK object on
 * an executor that object supplies. A disconnect is only logged.
 */
package com.appsflyer.internal;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.appsflyer.AFLogger;

final class AFi1lSDK$2 implements InstallReferrerStateListener {
    final AFi1lSDK sdk;
    final InstallReferrerClient referrerClient;
    final Context context;

    AFi1lSDK$2(AFi1lSDK aFi1lSDK, InstallReferrerClient installReferrerClient, Context context) {
        sdk = aFi1lSDK;
        referrerClient = installReferrerClient;
        this.context = context;
    }

    /**
     * Every response code, success or failure, is forwarded unchanged, so deciding what each code
     * means is left to valueOf.
     */
    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Handle the setup result on the SDK's executor rather than the callback thread
        AFi1lSDK.AFKeystoreWrapper(sdk).execute(() -> sdk.valueOf(referrerClient, context, responseCode));
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // Nothing here reconnects or notifies the SDK object, so a disconnect leaves no state
        // change behind.
        AFLogger.INSTANCE.d(AFg1aSDK.registerClient, "Install Referrer service disconnected");
    }
}
