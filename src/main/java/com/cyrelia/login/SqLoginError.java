/*
 * Holds a login failure as final fields: code and msg are what the game sees, while originCode and
 * originMsg keep the source's own values. The factories fill both pairs for the common cases.
 */
package com.cyrelia.login;

import com.cyrelia.common.base.LoginType;
import com.sqnetwork.voly.VolleyError;

/**
 * Why a login failed: the SDK's code and message, and the origin's (server or third party) code
 * and message.
 */
public class SqLoginError {

    /**
     * SDK codes handed to the game; 1005 and 1006 are the same numbers CombineOrderHttpHelper uses
     * for a refused request and an unanswered one.
     */
    public static final int CANCEL = 1000;
    public static final int NOT_SUPPORT = 1001;
    public static final int ERROR_THIRD = 1002;
    public static final int ERROR_PGS_UNBIND = 1003;
    public static final int ACCOUNT_BANNED = 1004;
    public static final int API_RESP_ERROR = 1005;
    public static final int API_REQ_ERROR = 1006;
    public static final int ERROR_AUTH_WEB_LOAD = 1007;
    public static final int ERROR_AUTH_OTHER = 1008;

    public final int code;
    public final String msg;
    public final int originCode;
    public final String originMsg;

    public SqLoginError(int code, String msg) {
        // No origin: originCode 0 and originMsg null.
        this(code, msg, 0, null);
    }

    public SqLoginError(int code, String msg, int originCode, String originMsg) {
        this.code = code;
        this.msg = msg;
        this.originCode = originCode;
        this.originMsg = originMsg;
    }

    public static SqLoginError notSupport(LoginType type) {
        return new SqLoginError(NOT_SUPPORT, type + " not support");
    }

    /**
     * The server answered with a failure state.
     */
    public static SqLoginError httpRespError(int code, int state, String message) {
        // The caller picks code, and the server's state becomes originCode. The message fills both
        // msg and originMsg.
        return new SqLoginError(code, message, state, message);
    }

    /**
     * The request got no answer.
     */
    public static SqLoginError httpReqError(int code, VolleyError error) {
        // A null error gives an empty message, and a null error message becomes the text "null"
        // through String.valueOf. originCode is always -1 here.
        String message = error != null ? String.valueOf(error.getMessage()) : "";
        return new SqLoginError(code, message, -1, message);
    }

    @Override
    public String toString() {
        return "SqLoginError{code=" + code + ", msg=" + msg + ", origin=" + originCode + "/" + originMsg + "}";
    }
}
