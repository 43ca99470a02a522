/*
 * Tests Platform.init against SdkServer: the agreement dialog on first start, a permission request
 * before or after it, privacy re-signing on a newer version, the update prompt, and failure when
 * the server cannot be reached. setUp clears SqAppFlagUtil's first-open flag and the SdkPrivacy
 * singleton, and resets the server switches, so each init acts as a first launch unless a test
 * stores "has_opened". init() records the listener's code and bundle. Tests wait for result to
 * become non-null because init answers asynchronously.
 */
package com.cyrelia.platform37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAppFlagUtil;
import com.cyrelia.common.util.permission.SqPermissionUtil;
import com.game.host.SdkServer;
import com.sq.sdk.tool.util.SpUtils;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformInitTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = SdkServer.get();
    private Activity activity;
    private Bundle result;
    private int resultCode;

    @Before
    public void setUp() throws Exception {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        // sFirstOpen caches the first-open answer; nulling it makes the next init read it again
        // from preferences.
        Field first = SqAppFlagUtil.class.getDeclaredField("sFirstOpen");
        first.setAccessible(true);
        first.set(null, null);
        Field privacy = SdkPrivacy.class.getDeclaredField("sInstance");
        privacy.setAccessible(true);
        privacy.set(null, null);
        server.latestVersionCode = 1;
        server.userProtocolDisable = false;
        server.permissionPosition = "";
        server.privacyVersion = 1;
        server.needResignPrivacy = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Restores switches on the shared server that would otherwise carry over into other test
     * classes.
     */
    @After
    public void tearDown() {
        server.permissionPosition = "";
        server.latestVersionCode = 1;
    }

    private void init() {
        // Cleared so that waits on a non-null result see only this call's answer.
        result = null;
        Platform.getInstance().init(activity, "app-key", (type, code, data) -> {
            // Init answers always use type 0.
            assertEquals(0, type);
            resultCode = code;
            result = data;
        });
    }

    /**
     * Waits until the newest dialog is a showing AlertDialog with exactly this title, so an
     * earlier dialog with another title is never taken.
     */
    private AlertDialog awaitDialog(String title) {
        SdkServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Waits for init's answer, so use it only on buttons that end init.
        SdkServer.await(() -> result != null);
    }

    private int storedPrivacyVersion() {
        return SpUtils.getInstance().getInt("sq_prefs_sea", "KEY_RESIGN_PRIVACY_VERSION");
    }

    @Test
    public void firstStartAgreementAgreeAsksPermissionsAfterAndSucceeds() {
        int opens = AppsFlyerLib.getInstance().getLoggedEvents("first_open").size();
        // With "after", permissions are requested once the agreement is accepted. privacyVersion 4
        // is the version expected to be stored on agreement.
        server.permissionPosition = "after";
        server.permissions = Collections.singletonList(Manifest.permission.CAMERA);
        server.privacyVersion = 4;
        init();
        press(awaitDialog("Terms of Service"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, resultCode);
        assertTrue(SdkPrivacy.getInstance().isAllConsent());
        assertEquals(4, storedPrivacyVersion());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(SqPermissionUtil.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The server records the privacy confirmation as "<dev> 1 1". It is sent in the
        // background, so the test waits for it.
        SdkServer.await(() -> server.privacyConfirms.contains(
                com.cyrelia.common.data.disk.DevManager.getDev() + " 1 1"));
        assertEquals("app-key", SqSdkCommonDataRam.getInstance().getAppKey());
        assertEquals(opens + 1, AppsFlyerLib.getInstance().getLoggedEvents("first_open").size());
    }

    @Test
    public void firstStartDisagreeFailsAndSwitchSkipsTheDialog() {
        // With "before", the permission is requested while the agreement dialog is still up and
        // init has not answered.
        server.permissionPosition = "before";
        server.permissions = Collections.singletonList(Manifest.permission.CAMERA);
        init();
        AlertDialog dialog = awaitDialog("Terms of Service");
        assertNull(result);
        assertEquals(SqPermissionUtil.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Disagreeing ends init with -2 and leaves consent ungranted.
        assertEquals(-2, resultCode);
        assertFalse(SdkPrivacy.getInstance().isAllConsent());

        // With userProtocolDisable set, init skips the dialog, grants all consent and answers 0.
        server.userProtocolDisable = true;
        init();
        SdkServer.await(() -> result != null);
        assertEquals(0, resultCode);
        assertTrue(SdkPrivacy.getInstance().isAllConsent());
    }

    @Test
    public void laterStartResignsOnlyForANewerPrivacyVersion() {
        // has_opened marks a later start. A stored version of 2 equal to the server's 2 means no
        // dialog, so init answers 0 directly. Server version 3 is above the stored 2, so the
        // dialog returns, and agreeing stores 3.
        SpUtils.getInstance().putBoolean("sq_prefs_sea", "has_opened", true, false);
        server.privacyVersion = 2;
        SpUtils.getInstance().putInt("sq_prefs_sea", "KEY_RESIGN_PRIVACY_VERSION", 2, true);
        init();
        SdkServer.await(() -> result != null);
        assertEquals(0, resultCode);

        server.privacyVersion = 3;
        init();
        press(awaitDialog("Terms of Service"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, resultCode);
        assertEquals(3, storedPrivacyVersion());
    }

    @Test
    public void updateDialogHoldsInitAndActivationFailureFails() {
        SpUtils.getInstance().putBoolean("sq_prefs_sea", "has_opened", true, false);
        // A newer version code on the server brings up the "New version" dialog. Init stays
        // unanswered while it shows, and dismissing it lets init finish with 0.
        server.latestVersionCode = 2;
        server.needResignPrivacy = false;
        init();
        AlertDialog update = awaitDialog("New version");
        assertEquals("Version 2 is out", shadowOf(update).getMessage().toString());
        assertNull(result);
        update.dismiss();
        SdkServer.await(() -> result != null);
        assertEquals(0, resultCode);

        // Even with the activity finishing, init still answers 0.
        activity.finish();
        init();
        SdkServer.await(() -> result != null);
        assertEquals(0, resultCode);

        // Port 1 on loopback refuses connections, so init answers -1 with a non-empty error
        // message. The finally block restores the configured base URL so later tests reach
        // SdkServer again.
        UrlSqPlatform.load("http://127.0.0.1:1/");
        try {
            init();
            SdkServer.await(() -> result != null);
            assertEquals(-1, resultCode);
            assertFalse(result.getString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE).isEmpty());
        } finally {
            UrlSqPlatform.load(SqSdkCommonDataRam.getInstance().getSqWanConfig().getBaseUrl());
        }
    }
}
