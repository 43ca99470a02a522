/*
 * Tests Platform login, account switching and Play Games binding against SdkServer. Every listener
 * answer is stored as "type/code" in results, with the latest bundle in last. setUp initializes
 * with the agreement turned off and waits for "0/0". login() runs a call and waits for its next
 * answer that is not type 5, which skips the logout answer that changeAccount sends first. shows
 * and tipShown search the activity's view tree for a tip's text, and player() reads the Play Games
 * player id stored at sign-in.
 */
package com.cyrelia.platform37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.login.SqLoginError;
import com.game.host.SdkServer;
import com.privoza.login.other.PGSLoginManager;
import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = SdkServer.get();
    private final List<String> results = new ArrayList<>();
    private Bundle last;
    private Activity activity;

    @Before
    public void setUp() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        UserInfoManager.getInstance().logout();
        server.userProtocolDisable = true;
        server.needResignPrivacy = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Platform.getInstance().init(activity, "key", (type, code, data) -> {
            results.add(type + "/" + code);
            last = data;
        });
        SdkServer.await(() -> results.contains("0/0"));
    }

    /**
     * The size is captured before the call so that an older answer cannot end the wait.
     */
    private String login(Runnable call) {
        int before = results.size();
        call.run();
        // Type 5 answers are skipped; changeAccountLogsOutThenLogsIn shows that changeAccount
        // emits "5/0" before "3/0".
        SdkServer.await(() -> results.size() > before && !results.get(results.size() - 1).startsWith("5/"));
        return results.get(results.size() - 1);
    }

    /**
     * Depth-first search that matches a TextView whose whole text equals the string, at any depth
     * below a ViewGroup.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tipShown(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private String player() {
        return SpUtils.getInstance().getString("play_games", "player_id");
    }

    @Test
    public void firstLoginRegistersAGuestAndBindsPgsThenNextStartsLogInAgain() {
        // The first login registers a guest, and the token returned matches the one the server
        // holds for that uid.
        assertEquals("1/0", login(Platform.getInstance()::login));
        String uid = last.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID);
        assertEquals(server.accounts.get(uid).optString("token"), last.getString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN));
        assertTrue(tipShown("Account " + uid + " registered and logged in"));
        // Binding to Play Games happens after login answers, so the test waits until the server
        // maps the player id to the uid and holds a session.
        SdkServer.await(() -> uid.equals(server.pgsBindings.get(player())) && !server.pgsSessions.isEmpty());

        // After a logout, logging in again returns the same uid with the welcome-back tip.
        UserInfoManager.getInstance().logout();
        assertEquals("1/0", login(Platform.getInstance()::login));
        assertEquals(uid, last.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID));
        assertTrue(tipShown("Welcome back, " + uid));

        // On a new activity with last_login_user emptied, login still returns the same uid, now as
        // a "pgs" account, and shows neither the welcome nor the guest tip.
        UserInfoManager.getInstance().logout();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpUtils.getInstance().putString("sq_prefs_sea", "last_login_user", "", true);
        assertEquals("1/0", login(Platform.getInstance()::login));
        assertEquals(uid, Platform.getInstance().getUserInfo().uid);
        assertEquals("pgs", Platform.getInstance().getUserInfo().accountType);
        assertTrue(!tipShown("Welcome back, " + uid) && !tipShown("Logged in as guest " + uid));
    }

    @Test
    public void pgsBoundToAnotherAccountAsksBeforeOverwriting() {
        login(Platform.getInstance()::login);
        SdkServer.await(() -> server.pgsBindings.containsKey(player()));
        // Pointing the binding at another account makes checkBindAndBindPGS ask through a "Google
        // Play Games" dialog. The negative button is pressed first, then the positive one, and the
        // binding must end on the current uid.
        server.pgsBindings.put(player(), "other");
        UserInfo me = UserInfoManager.getInstance().getCurrentUser();
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Reset so that the wait sees this round's dialog and not the previous one.
            ShadowDialog.reset();
            new PGSLoginManager().checkBindAndBindPGS(me);
            SdkServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Google Play Games", shadowOf(dialog).getTitle().toString());
            dialog.getButton(which).performClick();
        }
        SdkServer.await(() -> me.uid.equals(server.pgsBindings.get(player())));
    }

    @Test
    public void failuresAnswerTheirCodeAndTip() {
        login(Platform.getInstance()::login);
        String uid = UserInfoManager.getInstance().getCurrentUser().uid;
        UserInfoManager.getInstance().logout();
        // A banned uid gets ACCOUNT_BANNED and the toast "Login failed[<code>/3]". It is unbanned
        // afterwards so later logins succeed.
        server.banned.add(uid);
        assertEquals("1/" + SqLoginError.ACCOUNT_BANNED, login(Platform.getInstance()::login));
        assertEquals("Login failed[" + SqLoginError.ACCOUNT_BANNED + "/3]", ShadowToast.getTextOfLatestToast());
        server.banned.remove(uid);

        // Logging in with token "stale" leaves it as the remembered user, so the next login
        // answers API_RESP_ERROR with the toast "token invalid[<code>/2]".
        UserInfoManager.getInstance().login(new UserInfo.SelfUserInfo(uid, "stale", null));
        UserInfoManager.getInstance().logout();
        assertEquals("1/" + SqLoginError.API_RESP_ERROR, login(Platform.getInstance()::login));
        assertEquals("token invalid[" + SqLoginError.API_RESP_ERROR + "/2]", ShadowToast.getTextOfLatestToast());

        // With the server unreachable, changeAccount answers type 3 with API_REQ_ERROR. The
        // finally block restores the base URL.
        UrlSqPlatform.load("http://127.0.0.1:1/");
        try {
            assertEquals("3/" + SqLoginError.API_REQ_ERROR, login(Platform.getInstance()::changeAccount));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed[" + SqLoginError.API_REQ_ERROR + "/-1]"));
        } finally {
            UrlSqPlatform.load(SqSdkCommonDataRam.getInstance().getSqWanConfig().getBaseUrl());
        }

        // Marking Play Games as not signed in and declined makes changeAccount answer CANCEL with
        // a "Login cancelled" toast.
        app.getSharedPreferences("play_games", 0).edit().putBoolean("signed_in", false)
                .putBoolean("decline_sign_in", true).commit();
        assertEquals("3/" + SqLoginError.CANCEL, login(Platform.getInstance()::changeAccount));
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeAccountLogsOutThenLogsIn() {
        List<String> told = new ArrayList<>();
        // Records logins and logouts to show that changeAccount goes through both.
        UserInfoManager.getInstance().addUserListener(new UserInfoManager.UserListener() {
            @Override
            public void onLogin(UserInfo oldUser, UserInfo newUser) {
                told.add("in " + newUser.uid);
            }

            @Override
            public void onLogout(UserInfo userInfo) {
                told.add("out");
            }
        });
        assertNull(Platform.getInstance().getUserInfo());
        login(Platform.getInstance()::login);
        String uid = Platform.getInstance().getUserInfo().uid;
        assertEquals("guest", Platform.getInstance().getUserInfo().accountType);
        // Cleared so that results.get(0) is changeAccount's first answer, the "5/0" logout, ahead
        // of the final "3/0".
        results.clear();
        assertEquals("3/0", login(Platform.getInstance()::changeAccount));
        assertEquals("5/0", results.get(0));
        assertTrue(told.contains("in " + uid) && told.contains("out"));
    }
}
