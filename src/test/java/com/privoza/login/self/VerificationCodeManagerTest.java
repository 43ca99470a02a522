/*
 * Drives VerificationCodeManager against SdkServer through five cases: sending a code, rejecting a
 * wrong one, accepting the right one, refusing an age-verification request with no mobile, and
 * failing when the platform URL has nothing listening. Each call gets a fresh callback that writes
 * "ok" or "fail:" plus the message into a one-slot array. awaitResult polls until that slot is
 * filled, so the calls must be made one at a time.
 */
package com.privoza.login.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.util.SQContextWrapper;
import com.game.host.SdkServer;
import com.privoza.login.base.PlatformConstants;
import com.sq.sdk.tool.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array lets the anonymous callback write the answer from whichever thread
     * delivers it.
     */
    private final String[] result = new String[1];

    private VerificationCodeManager.VerificationCodeCallback callback() {
        // Cleared for every new callback so awaitResult cannot return the previous call's answer.
        result[0] = null;
        return new VerificationCodeManager.VerificationCodeCallback() {
            @Override
            public void onFail(String errorMessage) {
                result[0] = "fail:" + errorMessage;
            }

            @Override
            public void onSuccess() {
                result[0] = "ok";
            }
        };
    }

    private String awaitResult() {
        SdkServer.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void sendThenVerify() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        SdkServer server = SdkServer.get();
        // Seeds the send counter at 3, so the test can see that a wrong code leaves it alone and a
        // correct code resets it to 0.
        SpUtils.getInstance().putInt("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_PHONE_SEND_TIMES, 3, false);
        VerificationCodeManager manager = new VerificationCodeManager();

        manager.sendCode("5550100", 1, "+1", callback());
        assertEquals("ok", awaitResult());
        // SdkServer records each issued code under "mobile/type", here "5550100/1", so the test
        // knows the right code.
        String code = server.codes.get("5550100/1");
        // Picks a code sure to differ from the issued one: if the server issued 000000 the test
        // sends 000001, otherwise 000000.
        String wrong = code.equals("000000") ? "000001" : "000000";
        manager.verifyCode(1, "5550100", wrong, callback());
        assertEquals("fail:wrong verification code", awaitResult());
        assertEquals(3, (int) SpUtils.getInstance().getInt("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_PHONE_SEND_TIMES));
        manager.verifyCode(1, "5550100", code, callback());
        assertEquals("ok", awaitResult());
        assertEquals(0, (int) SpUtils.getInstance().getInt("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_PHONE_SEND_TIMES));

        manager.sendAgeVerificationCode(null, "", 2, "u", callback());
        assertEquals("fail:mobile missing", awaitResult());

        // Port 1 on loopback has nothing listening, so the send fails on connection; the finally
        // block restores the configured base URL for later calls.
        UrlSqPlatform.load("http://127.0.0.1:1/");
        try {
            manager.sendCode("5550100", 1, "+1", callback());
            assertTrue(awaitResult().startsWith("fail:"));
        } finally {
            UrlSqPlatform.load(SqSdkCommonDataRam.getInstance().getSqWanConfig().getBaseUrl());
        }
    }
}
