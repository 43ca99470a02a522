/*
 * Exercises push delivery through SqFirebaseMessagingService, taps on pushed notifications routed
 * by Platform, and GoogleAchievement calls. Results are checked in the Robolectric notification
 * manager, in started activities and web dialogs, and in the events SdkServer has received. setUp
 * grants notification permission, gives SDK consent, initialises EventReporter and registers a
 * launcher activity for com.game, so every test starts in a state where a push can be shown.
 * Pushes are fed as Bundles to a freshly built service. Event checks poll the server until a
 * matching property appears, because reporting and image loading finish asynchronously.
 */
package com.cyrelia.push.sdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.platform37.Platform;
import com.game.R;
import com.game.host.SdkServer;
import com.sq.hwsocial.platform.achievement.GoogleAchievement;
import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndAchievementsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = SdkServer.get();
    /**
     * The platform callback writes this list while SdkServer.await polls it; a copy-on-write list
     * lets both run without a concurrent modification failure.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        EventReporter.getInstance().init(app);
        SdkPrivacy.getInstance().setUserConsent(SdkPrivacy.Key.KEY_SDK, true);
        UserInfoManager.getInstance().logout();
        // Granted by default; the push test revokes it later to trigger the permission failure
        // report.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A MAIN/LAUNCHER activity is registered for com.game so that a launcher intent for the
        // package resolves in the shadow package manager.
        ComponentName launcher = new ComponentName("com.game", "com.game.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** A push as the push service hands it over: the message id, then keys and values. */
    private static Bundle message(String id, String... pairs) {
        // The message id sits under google.message_id, next to the caller's keys.
        Bundle message = new Bundle();
        message.putString("google.message_id", id);
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException;
        // message("m1", "a", "b") yields id m1 plus a=b.
        for (int i = 0; i < pairs.length; i += 2) {
            message.putString(pairs[i], pairs[i + 1]);
        }
        return message;
    }

    private void deliver(Bundle message) {
        // Each message gets a new service instance with the Bundle as intent extras, run through
        // onCreate and then onStartCommand.
        Robolectric.buildService(SqFirebaseMessagingService.class, new Intent().putExtras(message)).create().startCommand(0, 1);
    }

    private Notification posted() {
        // Every push is looked up under the same notification id, so a later push replaces the
        // earlier one; this returns null until something is posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3701);
    }

    private void awaitReported(String event, String key, String value) {
        // Polls the server's events with that name until one has properties.key equal to value;
        // value must be non-null because it is the receiver of equals.
        SdkServer.await(() -> server.events(event).stream()
                .anyMatch(e -> value.equals(e.optJSONObject("properties").optString(key))));
    }

    private static String page(Activity activity) {
        // Idling the main looper first lets pending fragment transactions and page loads run.
        // Returns the web view's last loaded URL, or null when no SqWebDialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SqWebDialog");
        return page == null ? null : shadowOf((WebView) page.getDialog().findViewById(R.id.sy37_web_view)).getLastLoadedUrl();
    }

    @Test
    public void pushIsPostedWithItsPictureOrReportsWhyNot() throws Exception {
        Buffer png = new Buffer();
        // The image server answers the first request with this 8x8 PNG and the second with 404, so
        // m1 and m2 share a URL but only m1 gets a picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        MockWebServer images = new MockWebServer();
        images.enqueue(new MockResponse().setBody(png));
        images.enqueue(new MockResponse().setResponseCode(404));
        String image = images.url("/sale.png").toString();

        deliver(message("m1", "gcm.n.title", "Sale", "gcm.n.body", "50% off", "gcm.n.image", image));
        // Posting is awaited because the image is fetched before the notification is shown.
        SdkServer.await(() -> posted() != null);
        Notification shown = posted();
        // Title and body come from the gcm.n keys, and the channel, small icon and colour are the
        // SDK's defaults.
        assertEquals("sq_default_channel Sale 50% off", shown.getChannelId() + " "
                + shown.extras.getString(Notification.EXTRA_TITLE) + " " + shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.sy37_default_notification_icon, shown.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.sy37_default_notification_color), shown.color);
        assertTrue(shown.extras.containsKey(Notification.EXTRA_PICTURE));
        // Receipt and display are reported as separate events, each keyed by message id.
        awaitReported("fcm_receive", "message_id", "m1");
        awaitReported("fcm_display", "message_id", "m1");

        deliver(message("m2", "gcm.n.body", "Come back", "gcm.n.image", image));
        // The wait is on the body, since m1's notification stays posted under the same id until m2
        // replaces it; with no gcm.n.title, the title falls back to Game.
        SdkServer.await(() -> "Come back".equals(posted().extras.getString(Notification.EXTRA_TEXT)));
        assertEquals("Game false", posted().extras.getString(Notification.EXTRA_TITLE) + " "
                + posted().extras.containsKey(Notification.EXTRA_PICTURE));
        images.shutdown();

        // m3 carries no title or body, so it is reported as a display failure with that case's
        // reason string; m4, sent after the permission is denied, gets the other reason.
        deliver(message("m3", "click_action", "1"));
        awaitReported("fcm_display_fail", "reason_fail", "无通知");
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(message("m4", "gcm.n.body", "Hi"));
        awaitReported("fcm_display_fail", "reason_fail", "无权限");
    }

    @Test
    public void tappedPushOpensItsPageOrLink() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        server.userProtocolDisable = true;
        server.needResignPrivacy = false;
        // The platform is initialised but not logged in, so the tap can be checked both before and
        // after login.
        Platform.getInstance().init(main, "key", (type, code, data) -> results.add(type + "/" + code));
        SdkServer.await(() -> results.contains("0/0"));

        deliver(message("t1", "gcm.n.body", "Event", "click_action", "1", "browser_url", "https://pages.example/event"));
        // Building an activity from the notification's saved content intent reproduces the user's
        // tap.
        Activity tapped = Robolectric.buildActivity(Activity.class, shadowOf(posted().contentIntent).getSavedIntent()).setup().get();
        awaitReported("fcm_open", "message_id", "t1");
        // No web page opens while logged out; it appears once login reports 1/0, at browser_url
        // with a query string appended.
        assertNull(page(tapped));
        Platform.getInstance().login();
        SdkServer.await(() -> results.contains("1/0"));
        assertTrue(page(tapped).startsWith("https://pages.example/event?"));

        deliver(message("t2", "gcm.n.body", "Now", "click_action", "1", "browser_url", "https://pages.example/now"));
        // A second tap is passed to Platform.onNewIntent, and the open dialog now shows the new
        // page.
        Platform.getInstance().onNewIntent(shadowOf(posted().contentIntent).getSavedIntent());
        assertTrue(page(tapped).startsWith("https://pages.example/now?"));

        // click_action 2 carries both app_url and browser_url. With no activity for the game
        // scheme, browser_url is started from main; once com.game.Store handles that scheme,
        // app_url is started instead.
        Bundle store = message("b1", "click_action", "2", "app_url", "game://store", "browser_url", "https://store.example/");
        Platform.getInstance().onNewIntent(new Intent().putExtras(store));
        assertEquals("https://store.example/", shadowOf(main).getNextStartedActivity().getDataString());
        ComponentName handler = new ComponentName("com.game", "com.game.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("game");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        Platform.getInstance().onNewIntent(new Intent().putExtras(store));
        assertEquals("game://store", shadowOf(main).getNextStartedActivity().getDataString());
        awaitReported("fcm_open", "message_id", "b1");

        // An unknown click_action and a non-http link start nothing and leave the open page as it
        // was; getNextStartedActivity consumes entries, so one null covers both calls.
        Platform.getInstance().onNewIntent(new Intent().putExtras(message("b2", "click_action", "9", "browser_url", "https://x.example/")));
        Platform.getInstance().onNewIntent(new Intent().putExtras(message("b3", "click_action", "2", "browser_url", "ftp://x.example/")));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(page(tapped).startsWith("https://pages.example/now?"));
    }

    @Test
    public void achievementsReachPlayGamesAndAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An unlock and a three-step increment are recorded, and showAchievement hands the
        // resulting intent to the callback once the main looper runs.
        GoogleAchievement.getInstance().unlock(activity, "first_win");
        GoogleAchievement.getInstance().increment(activity, "ten_wins", 3);
        List<Intent> shown = new ArrayList<>();
        GoogleAchievement.getInstance().showAchievement(activity, shown::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The intent lists unlocked ids under unlocked and per-achievement step counts under
        // steps.
        assertEquals("[first_win] 3", shown.get(0).getStringArrayListExtra("unlocked") + " "
                + shown.get(0).getBundleExtra("steps").getInt("ten_wins"));
        // Each call is reported, and the popup event carries an empty achievement name.
        awaitReported("ugp_achievement_report", "achievement_name", "first_win");
        awaitReported("ugp_achievement_completed", "achievement_step", "3");
        awaitReported("ugp_achievement_popup", "achievement_name", "");
    }
}
