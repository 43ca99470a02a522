/*
 * Stand-in for the AppsFlyer SDK's install-referrer part (not served by a registry): runs the real
 * Install Referrer query, with the listener AFi1lSDK$2, and logs its result. Holds no anonymous
 * class, so javac never makes an AFi1lSDK$2 of its own.
 */
package com.appsflyer.internal;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AFLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AFi1lSDK {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AppsFlyer-referrer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The executor that handles the referrer results.
     */
    static Executor AFKeystoreWrapper(AFi1lSDK sdk) {
        return sdk.executor;
    }

    /**
     * Connects to the install referrer service; the answer arrives in AFi1lSDK$2.
     */
    public void start(Context context) {
        Context app = context.getApplicationContext();
        InstallReferrerClient client = InstallReferrerClient.newBuilder(app).build();
        AFLogger.INSTANCE.d(AFg1aSDK.registerClient, "Connecting to the Install Referrer service");
        client.startConnection(new AFi1lSDK$2(this, client, app));
    }

    /**
     * Reads the referrer when the setup answered OK, logs the result and ends the connection.
     */
    void valueOf(InstallReferrerClient client, Context context, int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                ReferrerDetails details = client.getInstallReferrer();
                AFLogger.INSTANCE.d(AFg1aSDK.registerClient, "Install Referrer: " + details.getInstallReferrer()
                        + ", click " + details.getReferrerClickTimestampSeconds()
                        + ", install begin " + details.getInstallBeginTimestampSeconds());
            } catch (Exception e) {
                AFLogger.INSTANCE.d(AFg1aSDK.registerClient, "Install Referrer read failed: " + e);
            }
        } else {
            AFLogger.INSTANCE.d(AFg1aSDK.registerClient, "Install Referrer unavailable, response code " + responseCode);
        }
        client.endConnection();
    }
}
