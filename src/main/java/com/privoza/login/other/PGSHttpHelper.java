/*
 * Sends the PGS OAuth requests of the login flow. Each method logs its token, builds a SqRequest
 * for one UrlSqPlatform endpoint, adds its form parameters and posts. The reply is parsed into a
 * PGSLoginManager data class and handed to the caller's callback. No state is kept between the
 * calls.
 */
package com.privoza.login.other;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

class PGSHttpHelper {

    private static final String TAG = "【Login PGS】";

    static void pgsLogin(String authCode, SqHttpCallback<PGSLoginManager.PGSLoginData> callback) {
        SqLogUtil.d(TAG + "调用PGS登录接口, token=" + authCode);
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_LOGIN)
                .addParam("auth_code", authCode)
                .post(callback, PGSLoginManager.PGSLoginData.class);
    }

    static void pgsCheckBind(String authCode, SqHttpCallback<PGSLoginManager.PGSCheckBindData> callback) {
        SqLogUtil.d(TAG + "调用PGS检查绑定接口, token=" + authCode);
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_CHECK_BIND)
                .addParam("auth_code", authCode)
                .post(callback, PGSLoginManager.PGSCheckBindData.class);
    }

    /**
     * The recall session id goes out as session_id, and the reply is parsed as PGSCheckBindData.
     */
    static void pgsSessionReport(String sessionId, SqHttpCallback<PGSLoginManager.PGSCheckBindData> callback) {
        SqLogUtil.d(TAG + "调用PGS Session上报接口, token=" + sessionId);
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_SESSION_REPORT)
                .addParam("session_id", sessionId)
                .post(callback, PGSLoginManager.PGSCheckBindData.class);
    }

    /**
     * Sends the name of the login type as login_type beside the auth code, and the reply is parsed
     * as PGSBindData.
     */
    static void pgsBind(LoginType loginType, String authCode, SqHttpCallback<PGSLoginManager.PGSBindData> callback) {
        SqLogUtil.d(TAG + "调用PGS绑定接口, token=" + authCode);
        SqRequest.of(UrlSqPlatform.OAUTH_PGS_BIND).addParam("auth_code", authCode)
                .addParam("login_type", loginType.name)
                .post(callback, PGSLoginManager.PGSBindData.class);
    }
}
