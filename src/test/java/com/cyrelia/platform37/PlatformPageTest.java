/*
 * Covers the SDK's web page dialog and its script bridge, popups queued until login, age rating,
 * sharing to installed apps, and the park link activity, all against SdkServer and Robolectric
 * shadows. setUp sets the contexts, starts event reporting, grants KEY_SDK consent, logs out and
 * registers a fresh activity with SqAtyRef so pages open on it. Answers from SqResultListener and
 * SqSimpleCallback are added to a thread-safe list as strings. The page is found by its
 * "SqWebDialog" fragment tag and its bridge object by the JsInterface name. fromPage runs bridge
 * calls on a separate thread, as a page script would, then drains the main looper.
 */
package com.cyrelia.platform37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqAgeAppropriateBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.ShareImageBean;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.JsInterface;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.park.ParkAuthActivity;
import com.cyrelia.popup.PopupHttpHelper;
import com.cyrelia.popup.SqPopupManager;
import com.game.host.SdkServer;
import com.sq.channel.base.R;
import com.sq.sdk.tool.util.SpUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = SdkServer.get();
    /**
     * Copy-on-write because answers can be added from background threads while the test thread
     * reads the list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final SqResultListener result = (type, code, data) -> answers.add(type + "/" + code);
    private Activity activity;

    @Before
    public void setUp() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        EventReporter.getInstance().init(app);
        SdkPrivacy.getInstance().setUserConsent(SdkPrivacy.Key.KEY_SDK, true);
        UserInfoManager.getInstance().logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SqAtyRef.getInstance().setActivity(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that a dialog fragment shown by a posted task exists before the lookup. It
     * fails with a null dereference if no page is open.
     */
    private WebView web() {
        idle();
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SqWebDialog");
        return page.getDialog().findViewById(R.id.sy37_web_view);
    }

    private BaseJsObj js() {
        return (BaseJsObj) shadowOf(web()).getJavascriptInterface(JsInterface.JS_FUN_NAME);
    }

    /** Calls as the page's script does: off the main thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join waits for the call to finish, and idle then runs whatever it posted to the main
        // thread.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        idle();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns the next started activity,
     * or null when none is left.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Registers bare package entries so the code under test sees these apps as installed.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Waits until any event of this name has a property with exactly this value, so an earlier
     * matching event also satisfies it.
     */
    private void awaitReported(String event, String key, String value) {
        SdkServer.await(() -> server.events(event).stream()
                .anyMatch(e -> value.equals(e.optJSONObject("properties").optString(key))));
    }

    /**
     * onSuccess assumes the data is a Bundle and writes "-" when AGE_APPROPRIATE_ICON is absent.
     * Failures are written as "<code> <msg>".
     */
    private <T> SqSimpleCallback<T> answer() {
        return new SqSimpleCallback<T>() {
            @Override
            public void onSuccess(T data) {
                answers.add("ok " + ((Bundle) data).getString("AGE_APPROPRIATE_ICON", "-"));
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add(code + " " + msg);
            }
        };
    }

    @Test
    public void pageLoadsTheDecoratedUrlAndAnswersItsScriptAndOpensLinks() throws Exception {
        Platform.getInstance().openActionWebView("https://pages.example/notice?a=1");
        String url = shadowOf(web()).getLastLoadedUrl();
        // The URL already has "?a=1", so the extra parameters are appended with "&".
        assertTrue(url, url.startsWith("https://pages.example/notice?a=1&") && url.contains("&gid=1001&"));
        BaseJsObj js = js();
        assertEquals("{\"code\":1,\"data\":{\"gid\":1001,\"pid\":1,\"appName\":\"Game\",\"version\":\"1.0.0\",\"versionCode\":1,"
                + "\"sversion\":\"" + SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion + "\"}}", js.getAndroidAppInfo());
        // A non-numeric gameId "g1001" makes getAndroidAppInfo answer {"code":0}. The value is put
        // back at once so the later steps see "1001" again.
        Field gameId = SqWanConfigBean.class.getDeclaredField("gameId");
        gameId.setAccessible(true);
        gameId.set(SqSdkCommonDataRam.getInstance().getSqWanConfig(), "g1001");
        String failed = js.getAndroidAppInfo();
        gameId.set(SqSdkCommonDataRam.getInstance().getSqWanConfig(), "1001");
        assertEquals("{\"code\":0}", failed);
        UserInfoManager.getInstance().login(new UserInfo.SelfUserInfo("u7", "t7", LoginType.GUEST));
        UserInfoManager.getInstance().setCurrentRoleInfo(new RoleInfoBean().setRoleId("r1").setRoleName("Ann")
                .setServerId("s1").setServerName("One"));
        assertEquals("{\"code\":1,\"data\":{\"uid\":\"u7\",\"dsid\":\"s1\",\"dsname\":\"One\",\"drid\":\"r1\",\"drname\":\"Ann\"}}",
                js.getAndroidUserInfo());
        fromPage(() -> js.showTips("Saved"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        View toolBar = web().getRootView().findViewById(R.id.sy37_web_tool_bar);
        // Called from another thread, refreshToolBar leaves the bar GONE until the main looper
        // runs the posted change, which makes it VISIBLE.
        Thread thread = new Thread(() -> js.refreshToolBar(true));
        thread.start();
        thread.join();
        assertEquals(View.GONE, toolBar.getVisibility());
        idle();
        assertEquals(View.VISIBLE, toolBar.getVisibility());

        // Opens the link in an external activity and reports open_action_browser with the url.
        fromPage(() -> js.openActionBrowser("https://shop.example/"));
        assertEquals("https://shop.example/", started(activity).getDataString());
        awaitReported("open_action_browser", "url", "https://shop.example/");

        // A numeric page id with Messenger absent gives the web link and no_download true. After
        // install it gives the app scheme. A non-numeric id gives an m.me link. Malformed JSON
        // starts nothing and reports open_error.
        String numeric = "{\"pageId\":\"123\",\"params\":\"ref=ad\"}";
        fromPage(() -> js.openMessenger(numeric));
        assertEquals("https://m.facebook.com/msg/123/?ref=ad", started(activity).getDataString());
        awaitReported("mme_shortlink_click", "no_download", "true");
        install("com.facebook.orca");
        fromPage(() -> js.openMessenger(numeric));
        assertEquals("fb-messenger://user/123/?intent_trigger=mme&ref=ad", started(activity).getDataString());
        fromPage(() -> js.openMessenger("{\"pageId\":\"bob\",\"params\":\"ref=ad\"}"));
        assertEquals("https://m.me/bob?ref=ad", started(activity).getDataString());
        awaitReported("mme_shortlink_click", "open_success", "true");
        fromPage(() -> js.openMessenger("{pageId"));
        assertNull(started(activity));
        awaitReported("mme_shortlink_click", "open_error", "true");
        // confirm closes the page, so its fragment is gone.
        fromPage(js::confirm);
        assertNull(activity.getFragmentManager().findFragmentByTag("SqWebDialog"));
    }

    @Test
    public void popupQueuedBeforeLoginShowsAfterItAndThePageBindsAndShares() throws Exception {
        // A popup added before login must not open at init. It opens after login, with the user's
        // token in its URL.
        SqPopupManager.getInstance().addLoginExtraPopupBean(PopupHttpHelper.PopupBean.createWebView("https://pages.example/after"));
        server.userProtocolDisable = true;
        server.needResignPrivacy = false;
        Platform.getInstance().init(activity, "key", result);
        SdkServer.await(() -> answers.contains("0/0"));
        assertNull(activity.getFragmentManager().findFragmentByTag("SqWebDialog"));
        Platform.getInstance().login();
        SdkServer.await(() -> answers.contains("1/0"));
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        assertTrue(shadowOf(web()).getLastLoadedUrl().matches("https://pages.example/after\\?.*token=" + user.token + ".*"));

        String player = SpUtils.getInstance().getString("play_games", "player_id");
        // Removing the binding only once it equals the user's uid proves the post-login bind
        // finished; openBindPage must then recreate it.
        SdkServer.await(() -> user.uid.equals(server.pgsBindings.remove(player)));
        BaseJsObj js = js();
        fromPage(js::openBindPage);
        SdkServer.await(() -> user.uid.equals(server.pgsBindings.get(player)));
        fromPage(() -> js.share("Join me"));
        // share starts a chooser whose wrapped intent carries the text.
        assertEquals("Join me", started(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // When a user is logged in, popup() opens the page immediately.
        SqPopupManager.getInstance().popup(PopupHttpHelper.PopupBean.createWebView("https://pages.example/now"));
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("https://pages.example/now?"));
        answers.clear();
        // An unknown function name fails with -1 and a message that names it.
        Platform.getInstance().callDynamicFunction("no_such_function", null, answer());
        assertEquals("[-1 Unknown function no_such_function]", answers.toString());
    }

    /**
     * Clears the answers, then returns the first answer to the feature call.
     */
    private String perform(String type) {
        answers.clear();
        Platform.getInstance().performFeature(activity, type, null, answer());
        SdkServer.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void ageRatingIsLoadedOnceAndShownOrFails() throws Exception {
        // Clearing mConfig forces the next feature call to load the rating from the server again.
        Field loaded = SqAgeAppropriateBean.class.getDeclaredField("mConfig");
        loaded.setAccessible(true);
        loaded.set(SqAgeAppropriateBean.getInstance(), null);
        server.ageIcon = "https://img.example/12.png";
        server.ageDesc = "Ages 12 and up";
        assertEquals("ok https://img.example/12.png", perform(PerformFeature.PerformFeatureType.AGE_APPROPRIATE_CONFIG));
        // The description is changed after loading, but the dialog still shows "Ages 12 and up",
        // so the config is cached. SHOW answers with no icon, hence "ok -".
        server.ageDesc = "changed";
        assertEquals("ok -", perform(PerformFeature.PerformFeatureType.SHOW_AGE_APPROPRIATE));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Age Rating: Ages 12 and up", shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());

        loaded.set(SqAgeAppropriateBean.getInstance(), null);
        // An empty icon still answers "ok " with an empty value, while showing with an empty
        // description fails with "-1 Empty Desc".
        server.ageIcon = server.ageDesc = "";
        assertEquals("ok ", perform(PerformFeature.PerformFeatureType.AGE_APPROPRIATE_CONFIG));
        assertEquals("-1 Empty Desc", perform(PerformFeature.PerformFeatureType.SHOW_AGE_APPROPRIATE));
    }

    @Test
    public void sharingStartsTheAppsShareScreenOrFails() {
        // Only the two listed apps are installed; a null platform and Instagram each answer 4/-1.
        install("com.facebook.katana", "jp.naver.line.android");
        ShareWebBean link = new ShareWebBean();
        link.setWebPageUrl("https://game.example/invite");
        ShareImageBean photo = new ShareImageBean();
        photo.setImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Platform.getInstance().share(SharePlatformType.FACEBOOK, ShareContentType.LINK, link, result);
        Intent sent = started(activity);
        // A link share targets the app's package and carries the URL as EXTRA_TEXT. A photo share
        // sends a PNG through a content Uri.
        assertEquals("com.facebook.katana https://game.example/invite", sent.getPackage() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        Platform.getInstance().share(SharePlatformType.LINE, ShareContentType.PHOTO, photo, result);
        sent = started(activity);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("jp.naver.line.android image/png content", sent.getPackage() + " " + sent.getType() + " " + image.getScheme());
        Platform.getInstance().share(null, ShareContentType.LINK, link, result);
        Platform.getInstance().share(SharePlatformType.INSTAGRAM, ShareContentType.LINK, link, result);
        assertEquals("[4/0, 4/0, 4/-1, 4/-1]", answers.toString());
    }

    /** Opens the link, presses the dialog's button (if any): the app restarts and the page ends. */
    private void park(String link, int button) {
        // Launches ParkAuthActivity with a VIEW intent for the link and lets its posted work run.
        ActivityController<ParkAuthActivity> park = Robolectric.buildActivity(ParkAuthActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        idle();
        if (button != 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle();
        }
        Intent next = started(park.get());
        // An intent without a component is the opened link. It is recorded in answers, and a pause
        // and resume then makes the activity start the launcher.
        if (next.getComponent() == null) {
            answers.add(next.getDataString());
            park.pause().resume();
            next = started(park.get());
        }
        // Every path ends by starting the launcher and finishing the activity.
        assertEquals("com.game.Launcher", next.getComponent().getClassName());
        assertTrue(park.get().isFinishing());
    }

    @Test
    public void parkCashierLinkAsksThenOpensTheLinkOrEndsAndReports() {
        // Registers a launcher activity so that the app's launch intent resolves to
        // com.game.Launcher.
        ComponentName launcher = new ComponentName("com.game", "com.game.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        String server = SqSdkCommonDataRam.getInstance().getSqWanConfig().getBaseUrl();
        // The cashier target sits under the SDK base URL and is encoded into the url parameter.
        String cashier = "park://cashier?url=" + Uri.encode(server + "cashier?order=9");

        // Not logged in fails with "token is null", and a refund link fails with "linkData has
        // error". A cashier URL on another host fails with "intentLink is untrusted". The negative
        // button ends without opening the link, so answers.get(0) is the link opened by the
        // positive button.
        park(cashier, 0);
        awaitReported("park_app_auth_page_fail", "fail_reason", "token is null");
        park("park://refund?url=x", 0);
        awaitReported("park_app_auth_page_fail", "fail_reason", "linkData has error");
        UserInfoManager.getInstance().login(new UserInfo.SelfUserInfo("p1", "tp1", LoginType.GUEST));
        park("park://cashier?url=" + Uri.encode("https://pay.example/cashier?order=9"), 0);
        awaitReported("park_app_auth_page_fail", "fail_reason", "intentLink is untrusted");
        park(cashier, AlertDialog.BUTTON_NEGATIVE);
        park(cashier, AlertDialog.BUTTON_POSITIVE);
        Uri link = Uri.parse(answers.get(0));
        // The opened link keeps the cashier path and order, and gains the user's uid and token
        // plus gid.
        assertEquals("/cashier 9 p1 tp1 1001", link.getPath() + " " + link.getQueryParameter("order") + " "
                + link.getQueryParameter("uid") + " " + link.getQueryParameter("token") + " " + link.getQueryParameter("gid"));
    }
}
