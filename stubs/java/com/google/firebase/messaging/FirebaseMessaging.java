/*
 * Stand-in for Firebase Cloud Messaging's entry point (not served by a registry): a token made
 * once per install and kept in preferences. It takes the app context from the process, as
 * Android's own ActivityThread.currentApplication() gives it (nothing to declare or call first).
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    /**
     * The install's token, made on first use; fails when the process has no application yet.
     */
    public synchronized Task<String> getToken() {
        Context context;
        try {
            // Real FCM needs an initialized FirebaseApp; this stub only looks for the process's
            // application.
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            context = null;
        }
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No application in this process"));
        }
        SharedPreferences sp = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            // A random local token that FCM servers cannot send to, unlike the real registration
            // token.
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            String random = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            token = random.substring(0, 22) + ":" + random.substring(22);
            sp.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
