/*
 * Runs MainActivity under Robolectric and checks what reaches the Unity side: the SDK bridge,
 * permission answers, picked images, links, tracked events and ids. Messages to Unity are read
 * back from log entries tagged Unity, each written as object, method and text separated by single
 * spaces. unity() strips that prefix, and nativeBack() parses the texts sent to
 * Game.StarNativeBack as JSON and filters them by event_name. setUp gives SpUtils the application
 * context, then builds and fully starts a fresh activity for each test.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.game.host.SdkServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sq.sdk.tool.util.SpUtils;
import com.sy.sdk.overseas.SQUnityOverSeaImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        SpUtils.getInstance().setContext(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** What Unity's object got for that method, oldest first. */
    private static List<String> unity(String object, String method) {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // For object Game and method StarNativeBack, the entry "Game StarNativeBack {...}"
            // matches, and the substring from 4+14+2=20 yields {...}; the +2 accounts for the two
            // spaces.
            if (item.msg.startsWith(object + " " + method + " ")) {
                texts.add(item.msg.substring(object.length() + method.length() + 2));
            }
        }
        return texts;
    }

    private static List<JSONObject> nativeBack(String event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String text : unity("Game", "StarNativeBack")) {
            // A text that is not JSON, or that lacks event_name, throws here and fails the test.
            JSONObject json = new JSONObject(text);
            if (json.getString("event_name").equals(event)) {
                found.add(json);
            }
        }
        return found;
    }

    @Test
    public void startsWithTheApplicationAndTheSdkAnswersUnity() {
        // Robolectric creates the declared application, which must be GameApplication and must be
        // what SQContextWrapper returns; the started activity must be the one SqAtyRef holds.
        assertTrue(app instanceof GameApplication);
        assertSame(app, SQContextWrapper.getApplicationContext());
        assertSame(activity, SqAtyRef.getInstance().getActivity());
        assertTrue(activity.getSQCommonSdk() instanceof SQUnityOverSeaImpl);
        // getSQCommonSdk returns one cached instance on every call.
        assertSame(activity.getSQCommonSdk(), activity.getSQCommonSdk());
        // Lifecycle calls are logged under tag cf3, and with dashes removed they must follow
        // exactly this order across setup and a pause, stop, restart, resume cycle; onCreate does
        // not appear under that tag.
        controller.pause().stop().restart().resume();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cf3")) {
            logs.add(item.msg.replace("-", ""));
        }
        assertEquals("[onStart, onResume, onPause, onStop, onRestart, onStart, onResume]", logs.toString());

        SdkServer server = SdkServer.get();
        server.userProtocolDisable = true;
        server.needResignPrivacy = false;
        // init takes JSON carrying the activity's app key and answers with a CallInitSuccess
        // message to GAME_OBJECT; login is sent only after that message arrives.
        activity.getSQCommonSdk().init("{\"appKey\":\"" + activity.getAppKey() + "\"}");
        SdkServer.await(() -> !unity(SQUnityOverSeaImpl.GAME_OBJECT, "CallInitSuccess").isEmpty());
        activity.getSQCommonSdk().login("{}");
        SdkServer.await(() -> !unity(SQUnityOverSeaImpl.GAME_OBJECT, "CallLoginSuccess").isEmpty());
        // Once the looper runs, the exit dialog is the only fragment, and pressing back then
        // leaves the activity running.
        activity.getSQCommonSdk().showExitDialog("{}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getSDKType());
        assertEquals("YOUR_APP_KEY", activity.getAppKey());
    }

    @Test
    public void permissionRequestsAnswerUnityByCode() throws Exception {
        activity.RequestPermission();
        // RequestPermission asks under code 2011, with CAMERA first.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2011, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // All granted under 2011 gives one confirm, and a denial under 201 gives a denied event
        // carrying 201. Of the empty result under 2011 and the all-granted result under 77,
        // exactly one adds a denial and neither confirms.
        activity.onRequestPermissionsResult(2011, asked.requestedPermissions, new int[]{0, 0, 0});
        activity.onRequestPermissionsResult(201, asked.requestedPermissions, new int[]{-1, 0, 0});
        activity.onRequestPermissionsResult(2011, new String[0], new int[0]);
        activity.onRequestPermissionsResult(77, asked.requestedPermissions, new int[]{0, 0, 0});
        assertEquals(1, nativeBack("onPermissionConfirm").size());
        assertEquals(2, nativeBack("onPermissionDenied").size());
        assertEquals(201, nativeBack("onPermissionDenied").get(0).getInt("requestCode"));

        // With only CAMERA already granted, a new request confirms at once under 2011, without any
        // onRequestPermissionsResult call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.RequestPermission();
        assertEquals(2, nativeBack("onPermissionConfirm").size());
        assertEquals(2011, nativeBack("onPermissionConfirm").get(1).getInt("requestCode"));
    }

    @Test
    public void pickedImagesReachUnityCroppedInBase64() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Every pick returns this 400x200 PNG, so the square output sizes checked below show that
        // it was cropped and scaled.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each row is a source type and the expected side: selectImage yields 150, and
        // selectCustomImage yields the requested 64 or 32. Type 1 opens the camera capture action
        // and type 2 a chooser.
        String[][] calls = {{"1", "150"}, {"2", "150"}, {"1", "64"}, {"2", "32"}};
        for (String[] call : calls) {
            if (call[1].equals("150")) {
                activity.selectImage(call[0]);
            } else {
                activity.selectCustomImage(call[0], Integer.parseInt(call[1]), Integer.parseInt(call[1]));
            }
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(call[0].equals("1") ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_CHOOSER, started.intent.getAction());
            // Returns the photo as the result of the activity just started.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        List<JSONObject> heads = nativeBack("customHead");
        assertEquals(4, heads.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(20000, heads.get(i).getInt("code"));
            // code is 20000 each time, and only the two selectImage results carry a message field.
            assertEquals(i < 2, heads.get(i).has("message"));
            byte[] image = Base64.decode(heads.get(i).getString("data"), Base64.DEFAULT);
            Bitmap cropped = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertEquals(Integer.parseInt(calls[i][1]), cropped.getWidth());
            assertEquals(cropped.getWidth(), cropped.getHeight());
        }
        // A type of "3", an empty type or null starts nothing.
        activity.selectImage("3");
        activity.selectImage("");
        activity.selectCustomImage(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void browserFacebookAndStoreLinks() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves fails, so before any
        // handler exists OpenBrowser and openAppStore each show a toast instead.
        shadowOf(app).checkActivities(true);
        activity.OpenBrowser("https://game.example/news");
        assertEquals("NOT DETECTED BROWSER", ShadowToast.getTextOfLatestToast());
        activity.openAppStore();
        assertEquals(2, ShadowToast.shownToastCount());
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // OpenFB opens default_url until package com.facebook.katana is installed, then fb_url;
        // text that is not JSON starts nothing.
        String fb = "{\"fb_url\":\"https://fb.example/page\",\"default_url\":\"https://game.example/fb\"}";
        activity.OpenFB(fb);
        assertEquals("https://game.example/fb", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        activity.OpenFB(fb);
        assertEquals("https://fb.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.OpenFB("not json");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The browser handles only https, so the store page opens on the web; once the same
        // component also takes the market scheme, the market link is used.
        activity.openAppStore();
        assertEquals("https://play.google.com/store/apps/details?id=com.game", shadowOf(activity).getNextStartedActivity().getDataString());
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, market);
        activity.openAppStore();
        assertEquals("market://details?id=com.game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eventsIdsAndToken() throws Exception {
        // Counted first so that events logged before this test do not affect the count.
        int before = AppsFlyerLib.getInstance().getLoggedEvents("level_up").size();
        // JSON values reach the event with their types kept (int 3, boolean true, string a), and
        // the second call, whose text is not JSON, logs no event.
        activity.trackEvent("level_up", "{\"level\":3,\"hero\":\"a\",\"rare\":true}");
        activity.trackEvent("level_up", "not json");
        List<Map<String, Object>> logged = AppsFlyerLib.getInstance().getLoggedEvents("level_up");
        assertEquals(before + 1, logged.size());
        Map<String, Object> values = logged.get(logged.size() - 1);
        assertEquals(3, values.get("level"));
        assertEquals(true, values.get("rare"));
        assertEquals("a", values.get("hero"));

        // The advertising id must be non-empty and the same on a second call.
        String adId = activity.getAdId();
        assertFalse(adId.isEmpty());
        assertEquals(adId, activity.getAdId());
        activity.getFireBaseToken();
        // nativeBack throws checked exceptions, so the polling lambda rethrows them as
        // AssertionError.
        SdkServer.await(() -> {
            try {
                return !nativeBack("fireBaseToken").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject token = nativeBack("fireBaseToken").get(0);
        // The token reaches Unity as a fireBaseToken event with code 20000, and its data equals
        // the FirebaseMessaging token.
        assertEquals(20000, token.getInt("code"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token.getString("data"));
    }
}
