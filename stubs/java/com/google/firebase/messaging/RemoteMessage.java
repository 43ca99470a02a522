/*
 * Stand-in for Firebase Cloud Messaging's message (not served by a registry): a Parcelable over
 * the delivered Bundle. Keys: "google.message_id", "from", "google.c.sender.id", "collapse_key",
 * "google.sent_time" (millis), notification "gcm.n.title", "gcm.n.body", "gcm.n.image",
 * "gcm.n.event_time" (millis); every other String extra is data.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            return new RemoteMessage(in.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getSenderId() {
        return bundle.getString("google.c.sender.id");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public long getSentTime() {
        // This stub accepts any Number or numeric text with spaces trimmed, while Firebase's
        // getSentTime accepts only a Long or a String, so " 12" gives 12 here but 0 there.
        Long time = millis(bundle, "google.sent_time");
        return time != null ? time : 0;
    }

    /**
     * The String extras that are not Firebase's own keys.
     */
    @SuppressWarnings("deprecation")
    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /**
     * The notification part, or null when the message has none.
     */
    public Notification getNotification() {
        // Any key starting with "gcm.n." yields a new Notification on each call in this stub,
        // while Firebase builds one only when the bundle carries its notification flag and keeps
        // that one for later calls.
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    @SuppressWarnings("deprecation")
    static Long millis(Bundle bundle, String key) {
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public Uri getImageUrl() {
            String image = bundle.getString("gcm.n.image");
            return image == null || image.isEmpty() ? null : Uri.parse(image);
        }

        public Long getEventTime() {
            return millis(bundle, "gcm.n.event_time");
        }
    }
}
