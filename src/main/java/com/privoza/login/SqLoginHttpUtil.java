/*
 * Static helpers that post the login module's phone-related requests to the platform server:
 * sending a code for safety binding, sending a code for anti-addiction, and verifying a binding
 * code. Each one builds an SqRequest for one URL constant, adds its parameters and posts it with
 * Void as the expected result. All outcomes go to the caller's callback.
 */
package com.privoza.login;

import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.privoza.login.data.VerificationCodeBean;

/**
 * The login module's server requests.
 */
public class SqLoginHttpUtil {

    private SqLoginHttpUtil() {
    }

    public static void safetyBindSend(String mobile, int type, String area, SqHttpCallback<Void> callback) {
        SqRequest.of(UrlSqPlatform.SAFETY_BIND_SEND)
                .addParam("mobile", mobile)
                .addParam("type", type)
                .addParam("area", area)
                .post(callback, Void.class);
    }

    public static void getAntiAddictionVerifyCode(VerificationCodeBean bean, String mobile, int type, String uuid,
                                                  SqHttpCallback<Void> callback) {
        SqRequest.of(UrlSqPlatform.ANTI_ADDICTION_CODE)
                .addParam("mobile", mobile)
                .addParam("type", type)
                .addParam("uuid", uuid)
                .addParam("area", bean != null ? bean.area : null)
                .post(callback, Void.class);
    }

    /**
     * uuid names what the code was sent to (the mobile number).
     */
    public static void safetyBindVerify(int type, String uuid, String code, SqHttpCallback<Void> callback) {
        // Verification sends no mobile and no area, only type, uuid and code.
        SqRequest.of(UrlSqPlatform.SAFETY_BIND_VERIFY)
                .addParam("type", type)
                .addParam("uuid", uuid)
                .addParam("code", code)
                .post(callback, Void.class);
    }
}
