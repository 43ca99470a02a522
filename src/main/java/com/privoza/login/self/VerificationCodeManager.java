/*
 * Wraps three verification-code requests made through SqLoginHttpUtil: sending a code, sending an
 * anti-addiction code, and checking the code the user entered. Each HTTP result is turned into the
 * two-method VerificationCodeCallback. Server errors and request errors both reach onFail with
 * only a message, and request errors are also reported to BuglessAction. The only stored state
 * touched is the send counter in the sq_prefs_sea preferences, which a successful verification
 * resets to zero. The callback is invoked without a null check, so callers must pass one.
 */
package com.privoza.login.self;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.privoza.login.SqLoginHttpUtil;
import com.privoza.login.base.PlatformConstants;
import com.privoza.login.data.VerificationCodeBean;

/**
 * 验证码管理类
 * 负责发送验证码和验证验证码的业务逻辑
 */
public class VerificationCodeManager {

    private static final String TAG = "【VerificationCode】";
    /**
     * Shared SpUtils instance, used only by verifyCode to reset the send counter.
     */
    private final SpUtils mSpUtils = SpUtils.getInstance();

    /**
     * 发送验证码
     *
     * @param type     用途类型
     * @param callback 回调
     */
    public void sendCode(String mobile, int type, String area, VerificationCodeCallback callback) {
        String content = "type=" + type + ", msg=" + area;
        SqLogUtil.d(TAG + "发送验证码, " + content);
        // Every branch below forwards to exactly one callback method, and the status codes are
        // dropped on the way.
        SqLoginHttpUtil.safetyBindSend(mobile, type, area, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void s) {
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int status, String serverErrorMessage) {
                SqLogUtil.e(TAG + "发送验证码失败, " + serverErrorMessage);
                callback.onFail(serverErrorMessage);
            }

            @Override
            public void onRequestError(int statusCode, String message, VolleyError error) {
                SqLogUtil.e(TAG + "发送验证码异常, " + message);
                // Network-level failures, unlike server rejections, are also sent to BuglessAction
                // under the SAFETY_BIND_SEND tag before the caller is told.
                BuglessAction.reportCatchException(error, message, BuglessActionType.SAFETY_BIND_SEND);
                callback.onFail(message);
            }
        });
    }

    /**
     * 发送防沉迷验证码
     *
     * @param bean     验证码bean
     * @param type     用途类型
     * @param callback 回调
     */
    public void sendAgeVerificationCode(VerificationCodeBean bean, String mobile, int type, String uuid, VerificationCodeCallback callback) {

        // Same flow as sendCode, except that bean and uuid go to the anti-addiction endpoint and
        // nothing is logged before the request.
        SqLoginHttpUtil.getAntiAddictionVerifyCode(bean, mobile, type, uuid, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void s) {
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int status, String serverErrorMessage) {
                SqLogUtil.e(TAG + "发送验证码失败, " + serverErrorMessage);
                callback.onFail(serverErrorMessage);
            }

            @Override
            public void onRequestError(int statusCode, String message, VolleyError error) {
                SqLogUtil.e(TAG + "发送验证码异常, " + message);
                // Reported under the same SAFETY_BIND_SEND tag as ordinary code sending.
                BuglessAction.reportCatchException(error, message, BuglessActionType.SAFETY_BIND_SEND);
                callback.onFail(message);
            }
        });

    }

    /**
     * 验证验证码
     *
     * @param type     用途类型
     * @param vCode    验证码
     * @param callback 回调
     */
    public void verifyCode(int type, String uuid, String vCode, VerificationCodeCallback callback) {
        String content = "type=" + type + ", msg=" + uuid;
        SqLogUtil.d(TAG + "验证码验证, " + content);
        SqLoginHttpUtil.safetyBindVerify(type, uuid, vCode, new SqHttpCallback<Void>() {
            @Override
            public void onSuccess(Void s) {
                // 成功后清空发送次数
                mSpUtils.putInt("sq_prefs_sea", PlatformConstants.SafetyBind.BIND_PHONE_SEND_TIMES, 0, false);
                // The counter is cleared before the caller is notified, so code in onSuccess
                // already sees zero sends; a failed check leaves the counter unchanged.
                callback.onSuccess();
            }

            @Override
            public void onSeverError(int status, String serverErrorMessage) {
                SqLogUtil.e(TAG + "验证码验证失败, " + serverErrorMessage);
                callback.onFail(serverErrorMessage);
            }

            @Override
            public void onRequestError(int statusCode, String message, VolleyError error) {
                // Here the exception is reported before logging, under the SAFETY_BIND_VERIFY tag.
                BuglessAction.reportCatchException(error, message, BuglessActionType.SAFETY_BIND_VERIFY);
                SqLogUtil.e(TAG + "验证码验证异常, " + message);
                callback.onFail(message);
            }
        });
    }

    /**
     * 验证码回调接口
     */
    public interface VerificationCodeCallback {
        /**
         * Gets the server's error text for rejected requests and the transport message for failed
         * ones; no status code is included.
         */
        void onFail(String errorMessage);

        void onSuccess();
    }
}
