/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a single system notification, and
 * later handles the tap when an activity's intent carries that push. onMessageReceived reports a
 * receive event, then hands the message to sendNotification. sendNotification checks for a
 * notification part and for permission, picks a tap target (an external view intent, or the app's
 * launch intent carrying the message) and may download a big picture before send posts it. The
 * static notifyActivityResume reads the push back out of an activity's intent extras, reports an
 * open event and acts on the PushData click action. Every stage reports to EventReporter with a
 * parameter map built by buildParam.
 */
package com.cyrelia.push.sdk.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tool.logger.SQLog;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.DownloadUtil;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.popup.PopupHttpHelper;
import com.cyrelia.popup.SqPopupManager;

import java.util.HashMap;
import java.util.Map;

public class SqFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "【Push】";

    /**
     * Runs for every delivered message. The receive event is reported before any display check, so
     * receive counts also include messages that are later dropped as display failures.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        SQLog.m(TAG).i("firebase推送" + message.getMessageId());
        if (message.getData().size() > 0) {
            SQLog.m(TAG).d("firebase数据: " + message.getData());
        }
        EventReporter.getInstance().report(EVENT_RECEIVE, buildParam(message));
        sendNotification(message);
    }

    @Override
    public void onNewToken(String token) {
        SQLog.m(TAG).d("Refreshed token: " + token);
    }

    private static final String CHANNEL_ID = "sq_default_channel";
    /**
     * Every push uses this one id, so a new notification replaces the one still shown rather than
     * stacking beside it.
     */
    private static final int NOTIFICATION_ID_GAMES = 3701;

    /**
     * The app-level notifications switch must be on. On Android 13 and later the
     * POST_NOTIFICATIONS runtime permission must also be granted; on older versions only the
     * switch counts.
     */
    private boolean hasNotificationPermission() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean permit = manager.areNotificationsEnabled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permit = permit && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return permit;
    }

    private static final String DEFAULT_COLOR_NAME = "sy37_default_notification_color";
    private static final String DEFAULT_ICON_NAME = "sy37_default_notification_icon";
    /**
     * Extra key under which the whole RemoteMessage is parcelled into the launch intent.
     * notifyActivityResume reads it back and then removes it.
     */
    private static final String INTENT_KEY_REMOTE_MSG = "fcm_remote_message";

    private void sendNotification(RemoteMessage message) {
        final RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification part and are never shown. They only produce a
        // display-fail event with a reason attached.
        if (notification == null) {
            SQLog.m(TAG).w("无通知, 不显示消息");
            EventReporter.getInstance().report(EVENT_DISPLAY_FAIL, failReason(buildParam(message), "无通知"));
            return;
        }
        SQLog.m(TAG).d("firebase消息内容: \n" + getNotificationTitle(message) + "\n" + notification.getBody());
        if (!hasNotificationPermission()) {
            SQLog.m(TAG).w("无POST_NOTIFICATIONS权限, 不显示消息");
            EventReporter.getInstance().report(EVENT_DISPLAY_FAIL, failReason(buildParam(message), "无权限"));
            return;
        }

        // Only the browser click action yields an external view intent. Everything else falls back
        // to launching the app with the message attached: the webview action, a payload that
        // PushData rejects, or a target no activity can open. The webview popup is therefore
        // handled after the tap, by notifyActivityResume.
        Intent desIntent = createIntentForBrowser(this, PushData.parse(message.getData()));
        if (desIntent == null) {
            desIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // SINGLE_TOP with CLEAR_TOP brings an already running launcher activity to the front
            // instead of stacking a new copy on top of it.
            desIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            desIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            desIntent.putExtra(INTENT_KEY_REMOTE_MSG, message);
        }
        // The fixed request code means each new notification updates the extras of the same
        // PendingIntent through FLAG_UPDATE_CURRENT. ONE_SHOT lets that intent fire only once. A
        // mutability flag is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQ_CODE, desIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getIcon())
                .setColor(getColor())
                .setContentTitle(getNotificationTitle(message))
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // With an image URL, ThreadHelper runs the download and then posts the build and send
        // back, so the notification appears only after the download ends. A failed download still
        // sends the notification, just without the picture. Both lambdas share the same builder.
        Uri imageUrl = notification.getImageUrl();

        if (imageUrl != null) {
            ThreadHelper.getInstance().execute(() -> {
                Bitmap bitmap = loadBitmap(imageUrl.toString());
                ThreadHelper.getInstance().postRunInUiThread(() -> {
                    if (bitmap == null) {
                        SQLog.m(TAG).w("bitmap下载失败 " + imageUrl);
                    } else {
                        SQLog.m(TAG).i("bitmap下载成功 " + imageUrl);
                        builder.setLargeIcon(bitmap).setStyle(
                                new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                    }
                    send(CHANNEL_ID, builder.build(), message);
                });
            });
        } else {
            send(CHANNEL_ID, builder.build(), message);
        }
    }

    /**
     * Any download exception is reported to BuglessAction and turned into null. The caller treats
     * null as "send without a picture".
     */
    private Bitmap loadBitmap(String url) {
        try {
            return DownloadUtil.downloadBitmap(url);
        } catch (Exception e){
            BuglessAction.reportCatchException(e, "推送图片下载失败", url, BuglessActionType.DEV_CATCH);
        }
        return null;
    }

    /**
     * Creating a channel whose id already exists leaves its user-changed settings alone, so
     * calling this on every send is harmless. The display event is reported only after notify,
     * which makes this the one place that marks a successful post.
     */
    private void send(String channelId, Notification notification, RemoteMessage message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Games",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFICATION_ID_GAMES, notification);
        EventReporter.getInstance().report(EVENT_DISPLAY, buildParam(message));
    }

    private static final String INTENT_KEY_GOOGLE_MESSAGE_ID = "google.message_id";
    private static final int REQ_CODE = 914484956;

    private static final String EVENT_RECEIVE = "fcm_receive";
    private static final String EVENT_DISPLAY = "fcm_display";
    private static final String EVENT_DISPLAY_FAIL = "fcm_display_fail";
    private static final String EVENT_OPEN = "fcm_open";

    /**
     * Used for opens where only the message id string is known, so the map holds only message_id.
     */
    private static Map<String, Object> buildParam(String message_id) {
        return buildParam(message_id, null);
    }

    /**
     * The empty id passed here is always overwritten by message.getMessageId() in the
     * three-argument overload.
     */
    private static Map<String, Object> buildParam(RemoteMessage message) {
        return buildParam("", message);
    }

    /**
     * Starts with the given id. With a message, message_id is replaced and the fcm_ fields are
     * added; title, body and event time are added only when a notification part exists. Each call
     * returns a new mutable HashMap, which failReason relies on.
     */
    private static Map<String, Object> buildParam(String message_id, RemoteMessage message) {
        Map<String, Object> param = new HashMap<>();
        param.put("message_id", message_id);
        if (message == null) {
            return param;
        }

        param.put("message_id", message.getMessageId());
        param.put("fcm_from", message.getFrom());

        param.put("fcm_message_id", message.getMessageId());
        param.put("fcm_sender_id", message.getSenderId());
        param.put("fcm_collapse_key", message.getCollapseKey());
        param.put("fcm_sent_time", message.getSentTime());
        // The data map is stringified so the whole payload travels as a single value.
        param.put("fcm_data", message.getData().toString());

        final RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            param.put("fcm_title", getNotificationTitleStatic(message));
            param.put("fcm_body", notification.getBody());
            param.put("fcm_event_time", notification.getEventTime());
        }
        return param;
    }

    /**
     * Mutates and returns the same map, adding reason_fail to an otherwise normal display
     * parameter set.
     */
    private Map<String, Object> failReason(Map<String, Object> param, String reason) {
        param.put("reason_fail", reason);
        return param;
    }

    /**
     * Handles a push message carried by the activity's intent: reports the open event
     * and shows the configured popup or opens the configured link.
     */
    public static void notifyActivityResume(Activity activity) {
        // Intents without extras, such as a normal launch, return early further down.
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        Intent intent = activity.getIntent();
        try {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            PushData data = null;
            // Notifications posted by this service carry the parcelled RemoteMessage. An intent
            // with only google.message_id has the data keys as plain extras, so the bundle itself
            // is parsed. Each extra is removed once read, so a later resume with the same intent
            // does not report the open or act again.
            RemoteMessage msg = bundle.getParcelable(INTENT_KEY_REMOTE_MSG);
            String messageId = bundle.getString(INTENT_KEY_GOOGLE_MESSAGE_ID);
            if (msg != null) {
                SQLog.m(TAG).i("前台通知打开: " + msg.getMessageId());
                intent.removeExtra(INTENT_KEY_REMOTE_MSG);
                EventReporter.getInstance().report(EVENT_OPEN, buildParam(msg));
                data = PushData.parse(msg.getData());
            } else if (messageId != null) {
                SQLog.m(TAG).i("后台通知打开: " + messageId);
                intent.removeExtra(INTENT_KEY_GOOGLE_MESSAGE_ID);
                EventReporter.getInstance().report(EVENT_OPEN, buildParam(messageId));
                data = PushData.parse(bundle);
            }
            if (data != null) {
                SQLog.m(TAG).d("推送数据: " + data);
            }
            // The webview action shows a popup. Before login it is queued with
            // addLoginExtraPopupBean; after login it pops up at once. Any other case, null data
            // included, goes to createIntentForBrowser, which does nothing unless the action is
            // browser.
            if (data != null && PushData.ACTION_WEBVIEW == data.clickAction) {
                if (!UserInfoManager.getInstance().isLogin()) {
                    SQLog.m(TAG).i("添加弹窗链接: " + data.url);
                    SqPopupManager.getInstance().addLoginExtraPopupBean(PopupHttpHelper.PopupBean.createWebView(data.url));
                } else {
                    SQLog.m(TAG).i("已经登录, 直接弹窗: " + data.url);
                    SqPopupManager.getInstance().popup(PopupHttpHelper.PopupBean.createWebView(data.url));
                }
            } else {
                Intent openInWebIntent = createIntentForBrowser(activity, data);
                if (openInWebIntent != null) {
                    SQLog.m(TAG).i("打开第三方应用: " + openInWebIntent);
                    try {
                        activity.startActivity(openInWebIntent);
                    } catch (Exception e) {
                        SQLog.m(TAG).e("打开intent失败, " + openInWebIntent, e);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private static Intent createIntentForBrowser(Context context, PushData data) {
        Intent desIntent = null;
        if (data != null && PushData.ACTION_BROWSER == data.clickAction) {
            if (!TextUtils.isEmpty(data.scheme)) {
                desIntent = new Intent(Intent.ACTION_VIEW);
                desIntent.setData(Uri.parse(data.scheme));
                desIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    if (desIntent.resolveActivity(context.getPackageManager()) == null) {
                        SQLog.m(TAG).w("不支持打开 " + data.scheme);
                        desIntent = null;
                    }
                } catch (Exception e) {
                    SQLog.m(TAG).w("解析intent异常, 不支持打开 " + data.scheme);
                    desIntent = null;
                }
            }
            if (desIntent == null && !TextUtils.isEmpty(data.url)) {
                desIntent = new Intent(Intent.ACTION_VIEW);
                desIntent.setData(Uri.parse(data.url));
                desIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return desIntent;
    }

    /**
     * Click settings parsed from a push. create is the only way one is built, and it returns null
     * for anything unusable. So a non-null PushData always has a supported action, and at least
     * one non-empty url or scheme.
     */
    private static class PushData {
        static final int ACTION_WEBVIEW = 1;
        static final int ACTION_BROWSER = 2;

        private static final String KEY_ACTION = "click_action";
        private static final String KEY_BROWSER_URL = "browser_url";
        private static final String KEY_APP_SCHEME = "app_url";

        // click action
        int clickAction;
        String scheme;
        String url;

        /**
         * Both parse overloads read the same three keys: one from intent extras, one from the
         * RemoteMessage data map. Null or empty input gives null.
         */
        static PushData parse(Bundle bundle) {
            if (bundle != null && !bundle.isEmpty()) {
                return create(bundle.getString(KEY_ACTION),
                        bundle.getString(KEY_BROWSER_URL),
                        bundle.getString(KEY_APP_SCHEME));
            }
            return null;
        }

        static PushData parse(Map<String, String> data) {
            if (data != null && !data.isEmpty()) {
                return create(data.get(KEY_ACTION), data.get(KEY_BROWSER_URL), data.get(KEY_APP_SCHEME));
            }
            return null;
        }

        static PushData create(String action, String browserUrl, String appUrl) {
            if (TextUtils.isEmpty(action)) {
                return null;
            }
            int clickAction;
            try {
                clickAction = Integer.parseInt(action);
            } catch (Exception ignore) {
                SQLog.m(TAG).w("action配置异常: " + action);
                return null;
            }
            if (clickAction != ACTION_WEBVIEW && clickAction != ACTION_BROWSER) {
                SQLog.m(TAG).w("action配置不支持: " + action);
                return null;
            }
            String url;
            if (browserUrl != null) {
                url = browserUrl.trim();
                if (!url.startsWith("http")) {
                    SQLog.m(TAG).w("url配置异常: " + url);
                    return null;
                }
            } else {
                url = null;
            }
            String scheme = appUrl != null ? appUrl.trim() : null;
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(scheme)) {
                SQLog.m(TAG).w("url和scheme都不存在, 忽略");
                return null;
            }

            PushData data = new PushData();
            data.clickAction = clickAction;
            data.url = url;
            data.scheme = scheme;
            return data;
        }

        @Override
        public String toString() {
            return "{clickAction=" + clickAction + ", scheme=" + scheme + ", url=" + url + "}";
        }
    }

    /**
     * Fallback chain: the named drawable from the package, then the application icon, then the
     * platform info drawable.
     */
    private int getIcon() {
        try {
            Resources res = getResources();
            int resId = res.getIdentifier(DEFAULT_ICON_NAME, "drawable", getPackageName());
            if (resId != 0) {
                return resId;
            }
        } catch (Exception ignore) {
        }
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.icon;
        } catch (Exception ignore) {
        }
        return android.R.drawable.ic_dialog_info;
    }

    /**
     * If the named color is missing, getIdentifier returns 0 and getColor(0) throws, which lands
     * on white.
     */
    private int getColor() {
        try {
            Resources res = getResources();
            int resId = res.getIdentifier(DEFAULT_COLOR_NAME, "color", getPackageName());
            return getResources().getColor(resId);
        } catch (Exception ignore) {
        }
        return Color.WHITE;
    }

    /**
     * Uses the notification title if present, otherwise the app label looked up through
     * SQContextWrapper's application context.
     */
    private String getNotificationTitle(RemoteMessage message) {
        Context context = SQContextWrapper.getApplicationContext();
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null && notification.getTitle() != null) {
            return notification.getTitle();
        }
        return AppUtils.getAppLabel(context, context.getPackageName());
    }

    /**
     * Static copy of getNotificationTitle, needed because the static buildParam has no service
     * instance.
     */
    private static String getNotificationTitleStatic(RemoteMessage message) {
        Context context = SQContextWrapper.getApplicationContext();
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null && notification.getTitle() != null) {
            return notification.getTitle();
        }
        return AppUtils.getAppLabel(context, context.getPackageName());
    }
}
