/*
 * Drives SQUnityOverSeaImpl, the object Unity calls, through its public methods. It checks the
 * messages sent back to Unity, the events that reach SdkServer, and the pages and dialogs it
 * opens. Messages to Unity are read from Robolectric's log under the tag "Unity", each as
 * GAME_OBJECT, method name and payload separated by single spaces. got strips that prefix, and
 * await polls until a message for the method appears and returns the newest. setUp sets
 * SdkServer's userProtocolDisable and needResignPrivacy flags, logs out, and builds a fresh
 * activity and SDK. It then waits for CallInitSuccess, so every test starts signed out after
 * initialisation has finished.
 */
package com.sy.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.bean.SqAgeAppropriateBean;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqLanguageUtil;
import com.game.host.SdkServer;
import com.sq.channel.base.R;
import com.sq.sdk.tool.util.SpUtils;
import com.sy.sdk.overseas.SQUnityOverSeaImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SQUnityOverSeaImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = SdkServer.get();
    private Activity activity;
    private SQUnityOverSeaImpl sdk;

    @Before
    public void setUp() {
        SpUtils.getInstance().setContext(app);
        server.userProtocolDisable = true;
        server.needResignPrivacy = false;
        // Starting signed out is what lets the first test expect "" from getUserInfo.
        UserInfoManager.getInstance().logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new SQUnityOverSeaImpl(activity);
        sdk.init("{\"appKey\":\"k\"}");
        // init answers asynchronously, so the tests must not call the SDK before CallInitSuccess
        // is logged.
        await("CallInitSuccess");
    }

    /** What Unity's SDK object got for that method, newest last. */
    private static List<String> got(String method) {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The trailing space in the prefix stops a method from matching a longer name that
            // begins with it, such as CallExit matching CallExitConfirm.
            if (item.msg.startsWith(SQUnityOverSeaImpl.GAME_OBJECT + " " + method + " ")) {
                // Cuts the object name, the method name and the two spaces; for example, with a
                // 3-character GAME_OBJECT and "CallPayFail" (11 characters), the first 16
                // characters are dropped.
                texts.add(item.msg.substring(SQUnityOverSeaImpl.GAME_OBJECT.length() + method.length() + 2));
            }
        }
        return texts;
    }

    private static String await(String method) {
        SdkServer.await(() -> !got(method).isEmpty());
        // The newest message is returned because earlier calls in the same test may have logged
        // older ones for that method.
        return got(method).get(got(method).size() - 1);
    }

    private String page() {
        // Runs pending main-looper work so the web dialog fragment is committed before it is
        // looked up by the tag "SqWebDialog".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SqWebDialog");
        // Each page-opening call is checked through the URL last loaded into that dialog's
        // WebView.
        return shadowOf((WebView) page.getDialog().findViewById(R.id.sy37_web_view)).getLastLoadedUrl();
    }

    private JSONObject event(String name) throws Exception {
        // Polls until SdkServer has recorded an event with that name, then returns the properties
        // of the newest one.
        SdkServer.await(() -> !server.events(name).isEmpty());
        List<JSONObject> events = server.events(name);
        return events.get(events.size() - 1).getJSONObject("properties");
    }

    @Test
    public void accountAndPayCallsAnswerUnity() throws Exception {
        // While signed out, getUserInfo returns "" and also sends "" to Unity as CallGetUserInfo.
        assertEquals("", sdk.getUserInfo());
        assertEquals("", await("CallGetUserInfo"));
        sdk.login("{}");
        JSONObject login = new JSONObject(await("CallLoginSuccess"));
        JSONObject user = new JSONObject(sdk.getUserInfo());
        // The userId sent with CallLoginSuccess must equal the uid in getUserInfo's JSON, and the
        // token and accountType must be non-empty.
        assertEquals(login.getString("userId"), user.getString("uid"));
        assertFalse(login.getString("token").isEmpty() || user.getString("accountType").isEmpty());
        sdk.changeAccount("{}");
        await("CallLogoutSuccess");
        // changeAccount first reports CallLogoutSuccess, then CallChangeAccountSuccess for a login
        // that gets the same userId back.
        assertEquals(login.getString("userId"), new JSONObject(await("CallChangeAccountSuccess")).getString("userId"));

        sdk.pay("{\"orderId\":\"o-9\",\"productId\":\"gems\",\"roleId\":\"12\",\"money\":\"0.99\"}");
        // No billing service is available under Robolectric, so pay fails with code 3 and this
        // exact message, and the product query fails with the same code.
        assertEquals("{\"code\":3,\"message\":\"Billing service unavailable on device.\"}", await("CallPayFail"));
        sdk.queryProductDetails("[\"gems\"]");
        assertEquals(3, new JSONObject(await("CallQueryProductDetailsFail")).getInt("code"));
        sdk.share("{\"sharePlatform\":999,\"shareType\":2,\"url\":\"https://x.example\"}");
        await("CallShareFail");
    }

    @Test
    public void roleProgressAndCustomEventsAreReported() throws Exception {
        sdk.login("{}");
        await("CallLoginSuccess");
        // One role template is used throughout; only roleLevel changes, so each event can be told
        // apart by its level.
        String role = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"serverId\":\"s1\",\"roleLevel\":\"%s\"}";
        sdk.createRole(String.format(role, "1"));
        // role_create carries role_id and role_level taken from the role JSON.
        assertEquals("r1 1", event("role_create").getString("role_id") + " " + event("role_create").getString("role_level"));
        sdk.upgradeRole(String.format(role, "2"));
        assertEquals("2", event("role_level_up").getString("role_level"));
        sdk.submitRole(String.format(role, "3"));
        sdk.completeTutorial(String.format(role, "4"));
        // submitRole is reported as role_login and completeTutorial as complete_tutorial, each
        // with the level it was given.
        assertEquals("3 4", event("role_login").getString("role_level") + " " + event("complete_tutorial").getString("role_level"));
        sdk.roleLogout(String.format(role, "4"));
        assertEquals("r1", event("role_logout").getString("role_id"));
        // roleLogout reports role_logout with the role id and clears the current role.
        assertEquals(null, UserInfoManager.getInstance().getCurrentRoleInfo());

        sdk.gameInitStart("{}");
        // game_init_invoke is sent without a uid, while the later game stage events checked below
        // each carry one.
        assertFalse(event("game_init_invoke").has("uid"));
        sdk.gameInitSuccess("{}");
        sdk.gameSplashScreenStart("{}");
        sdk.gameSplashScreenSuccess("{}");
        sdk.gameHotfixStart("{}");
        sdk.gameHotfixSuccess("{}");
        sdk.gameServerPageSuccess("{}");
        sdk.gameRolePageSuccess("{}");
        for (String name : new String[]{"game_init_success", "game_splash_screen_start", "game_splash_screen_success",
                "game_hotfix_start", "game_hotfix_success", "game_server_page", "game_role_page"}) {
            assertTrue(event(name).has("uid"));
        }
        sdk.reportCustomEvent("{\"eventName\":\"boss\",\"eventDescribe\":\"beat the boss\",\"eventParams\":{\"hp\":0}}");
        // eventName becomes the event's name, eventDescribe becomes event_describe, and each
        // eventParams entry becomes its own property, here hp.
        assertEquals("beat the boss 0", event("boss").getString("event_describe") + " " + event("boss").getInt("hp"));
    }

    @Test
    public void pagesConfigAgeRatingAndFeatures() throws Exception {
        sdk.openWebUrl("{\"url\":\"https://pages.example/a\"}");
        // A query string is appended to the given URL, so the check stops at the "?".
        assertTrue(page().startsWith("https://pages.example/a?"));
        sdk.openWebUrl("not json");
        // Text that is not JSON gives an empty base URL, so the loaded URL begins with the query
        // string itself.
        assertTrue(page().startsWith("?"));
        String[][] pages = {{"openCustomerService", "/web/customer_service?"}, {"manageAccount", "/web/account?"},
                {"showGameHallHome", "/web/hall?"}, {"showGameHallBanner", "/web/hall/banner?"}};
        for (String[] call : pages) {
            // All four methods take one JSON string, so they are called by name, and each must
            // load a page whose URL contains its path.
            SQUnityOverSeaImpl.class.getMethod(call[0], String.class).invoke(sdk, "{}");
            assertTrue(call[0], page().contains(call[1]));
        }
        sdk.showGameHallBoard("{\"boardId\":\"b7\"}");
        // showGameHallBoard passes boardId on as the board_id query parameter.
        assertTrue(page().contains("/web/hall/board?") && page().contains("board_id=b7"));

        String config = sdk.getAppConfig();
        assertEquals("1001", new JSONObject(config).getString("gameId"));
        // getAppConfig returns the config and also sends the same text to Unity as CallGetConfig.
        assertEquals(config, await("CallGetConfig"));

        Field loaded = SqAgeAppropriateBean.class.getDeclaredField("mConfig");
        loaded.setAccessible(true);
        // Clearing the cached mConfig makes the SDK load the age rating again, so it picks up the
        // icon and description set on SdkServer below.
        loaded.set(SqAgeAppropriateBean.getInstance(), null);
        server.ageIcon = "https://img.example/age12.png";
        server.ageDesc = "Ages 12+";
        sdk.getAgeAppropriateIcon();
        assertEquals(server.ageIcon, new JSONObject(await("CallAgeAppropriateIconSuccess")).getString("iconUrl"));
        sdk.showAgeAppropriateDialog("{}");
        SdkServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ages 12+", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Back closes the age dialog; idling the main looper lets the dismissal run before
        // isShowing is checked.
        sdk.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sdk.performFeature("{\"type\":\"goto_connect_account\"}");
        // While signed out, goto_connect_account fails and echoes its type.
        assertEquals("goto_connect_account", new JSONObject(await("CallPerformFeatureFail")).getString("type"));
        sdk.login("{}");
        await("CallLoginSuccess");
        sdk.performFeature("{\"type\":\"goto_connect_account\",\"data\":\"{\\\"a\\\":1}\"}");
        // After login the same feature succeeds, and the reply's data is "{}", not the nested JSON
        // string that was sent.
        assertEquals("{}", new JSONObject(await("CallPerformFeatureSuccess")).getString("data"));
        sdk.performFeature("{\"type\":\"no_such_function\"}");
        // An unknown feature type fails with code -1.
        assertEquals(-1, new JSONObject(await("CallPerformFeatureFail")).getInt("code"));
    }

    @Test
    public void filesLogLanguageReviewAdAndExit() throws Exception {
        String path = sdk.writeBytesToFile("saves/a.bin", new byte[]{1, 2});
        // writeBytesToFile returns the written file's path, so reading it back gives the two
        // bytes.
        assertEquals(2, Files.readAllBytes(new File(path).toPath()).length);
        // A path below an existing file cannot be written, and the call returns "".
        assertEquals("", sdk.writeBytesToFile("saves/a.bin/b.bin", new byte[]{1}));
        sdk.nativeLog("hello");
        assertEquals("hello", ShadowLog.getLogsForTag("NativeLog").get(0).msg);
        sdk.showRewardedAd("{}");
        // No ad is available, so the rewarded ad fails with code 1 and the message "no ad".
        assertEquals("{\"code\":1,\"message\":\"no ad\"}", await("CallRewardedAdFail"));

        assertTrue(sdk.setSDKLanguage("{\"language\":\"fr\"}"));
        assertEquals("fr", SqLanguageUtil.getLanguageAndCountry(app));
        assertTrue(sdk.setSDKLanguage("{\"language\":\"pt\",\"country\":\"BR\"}"));
        // A language alone gives "fr"; adding a country gives "pt-BR", and attachBaseContext
        // applies that setting to the returned context.
        assertEquals("pt-BR", SqLanguageUtil.getLanguageAndCountry(sdk.attachBaseContext(app)));
        assertFalse(sdk.setSDKLanguage("{}"));
        // A call without a language returns false, and after it the application context reads
        // "en-US".
        assertEquals("en-US", SqLanguageUtil.getLanguageAndCountry(app));

        sdk.startAppReview("{}");
        // With no Activity able to open the store, review fails; registering one for market VIEW
        // intents lets the second call start it and report success.
        await("CallAppReviewFail");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        sdk.startAppReview("{}");
        await("CallAppReviewSuccess");
        // The started Intent opens the store's details page for the package com.game.
        assertEquals("market://details?id=com.game", shadowOf(activity).getNextStartedActivity().getDataString());

        // Exit is pressed on the first dialog and Cancel on a second one, so both callbacks get
        // sent.
        for (String button : new String[]{"Exit", "Cancel"}) {
            sdk.showExitDialog("{}");
            SdkServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            (button.equals("Exit") ? dialog.getButton(AlertDialog.BUTTON_POSITIVE) : dialog.getButton(AlertDialog.BUTTON_NEGATIVE)).performClick();
        }
        assertEquals("{}", await("CallExitConfirm"));
        // Exit sends "{}", while Cancel sends code 0 with an empty message.
        assertEquals("{\"code\":0,\"message\":\"\"}", await("CallExitCancel"));
    }

    @Test
    public void listenerMapsTypesAndCodes() {
        List<String> sent = new ArrayList<>();
        // SQOverseasCallback hands each message to the lambda, so sent collects "method json"
        // strings in call order.
        SQOverseasListener listener = new SQOverseasListener(new SQOverseasCallback((m, json) -> sent.add(m + " " + json)));
        Bundle failed = new Bundle();
        failed.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, "x");
        Bundle paid = new Bundle();
        paid.putString("dext", "o-1");
        // Per the expected list, type 4 maps to share, 6 to rewarded ad, 1 to login, 5 to logout,
        // 2 to pay and 7 to app review. Code 1000 gives Cancel or Fail with the Bundle's error
        // message, and a null Bundle gives an empty message. Pay success reports the "dext" extra
        // as moid, and type 9 sends nothing.
        listener.onResult(4, 1000, failed);
        listener.onResult(6, 1000, failed);
        listener.onResult(1, 1000, failed);
        listener.onResult(5, 1000, null);
        listener.onResult(2, 0, paid);
        listener.onResult(7, 0, null);
        listener.onResult(9, 0, null);
        assertEquals("[CallShareCancel {\"code\":1000,\"message\":\"x\"}, CallRewardedAdCancel {\"code\":1000,\"message\":\"x\"}, "
                + "CallLoginFail {\"code\":1000,\"message\":\"x\"}, CallLogoutFail {\"code\":1000,\"message\":\"\"}, "
                + "CallPaySuccess {\"moid\":\"o-1\"}, CallAppReviewSuccess {}]", sent.toString());
    }
}
