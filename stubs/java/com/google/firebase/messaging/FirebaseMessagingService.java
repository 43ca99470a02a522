/*
 * Stand-in for Firebase Cloud Messaging's service (not served by a registry). The push service's
 * part, delivery, is a start of this service: an Intent whose extras are the message (keys as in
 * RemoteMessage), or the action NEW_TOKEN with the extra "token".
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, whereas the real service calls these handlers on a background
        // thread.
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A delivered message.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * A new token for this install.
     */
    public void onNewToken(String token) {
    }
}
