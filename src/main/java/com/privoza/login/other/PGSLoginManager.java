/*
 * Drives Play Games sign-in and account binding through a login plugin looked up under the key
 * "pgs", with server calls made via PGSHttpHelper. login gets a token from the plugin and
 * exchanges it in oauthLogin; it then reports exactly one success or failure to the
 * ILoginListener. checkBindAndBindPGS gets a fresh token and asks the server whether it is bound.
 * It then binds silently, just reports the session, or asks the user before binding over another
 * account. After a successful login, a self-bind or a new bind, reportPGSSession sends a Play
 * Games recall session id. mActivity is shared state: login's success callback sets it, and
 * oauthLogin reads it for that session report.
 */
package com.privoza.login.other;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.TextUtils;

import com.google.android.gms.games.PlayGames;
import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.ClientError;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.ServerState;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.ui.dialog.TipDialog;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.login.base.ILogin;
import com.cyrelia.plugin.PluginManager;
import com.privoza.login.R;
import com.privoza.login.base.ILoginListener;

public class PGSLoginManager {

    static final String TAG = "【Login PGS】";

    /**
     * Null when no "pgs" plugin is registered. The public entry points check isEnable first;
     * checkBind and bind dereference it without a check, so they are only reached after that
     * guard.
     */
    private final ILogin mLogin;
    /**
     * Set only when a plugin login succeeds with a non-null activity, so it keeps the last such
     * activity across calls. It stays null until then, and reportPGSSession then just logs and
     * returns.
     */
    private Activity mActivity;

    public PGSLoginManager() {
        // The lookup runs once, and the field is final, so whether this instance is enabled never
        // changes after construction.
        this.mLogin = PluginManager.getInstance().getPlugin(ILogin.class, "pgs");

        if (mLogin == null) {
            SqLogUtil.w(TAG + "不支持PGS登录");
        }
    }

    public boolean isEnable() {
        return mLogin != null;
    }

    public void login(Activity activity, LoginContext ctx, ILoginListener listener) {
        if (!isEnable()) {
            listener.onFail(ctx, LoginType.PGS, SqLoginError.notSupport(LoginType.PGS));
            return;
        }
        // The flag is set before the plugin call, so it stays true even when the attempt is
        // cancelled or fails.
        ctx.setHasTryPgs(true);
        mLogin.login(activity, new ILogin.LoginCallback() {
            @Override
            public void onSuccess(String merchantId, String pkgName, String data) {
                if (activity != null) {
                    mActivity = activity;
                }
                // The plugin's data string is the token that the server exchanges for an account.
                oauthLogin(ctx, data, listener);
            }

            @Override
            public void onCancel(String merchantId) {
                listener.onFail(ctx, LoginType.PGS, new SqLoginError(SqLoginError.CANCEL, "cancel"));
            }

            @Override
            public void onError(String merchantId, int errorCode, String errorMsg) {
                // The plugin's message fills both the message and detail slots, with the plugin's
                // code kept alongside.
                listener.onFail(ctx, LoginType.PGS, new SqLoginError(SqLoginError.ERROR_THIRD, errorMsg, errorCode, errorMsg));
            }
        });
    }

    private void oauthLogin(LoginContext ctx, final String token, final ILoginListener listener) {
        PGSHttpHelper.pgsLogin(token, new SqHttpCallback<PGSLoginData>() {
            @Override
            public void onSuccess(PGSLoginData data) {

                // The guest limit is stored before the response is validated, so it is applied
                // even when this login then fails as unbound.
                UserInfoManager.getInstance().setGuestLimitType(data.guestLimit);

                // All three checks must pass. For example, uid 0 with token "abc" and shouldLogin
                // false succeeds. Uid -1, an empty token, or shouldLogin true each end in the
                // unbind failure, even if the other fields are valid.
                if (data.uid >= 0 && !TextUtils.isEmpty(data.token) && !data.shouldLogin) {
                    UserInfo.PgsUserInfo userInfo = new UserInfo.PgsUserInfo(String.valueOf(data.uid), data.token, data.loginType());
                    userInfo.uname = data.uname;
                    userInfo.nickname = data.nickname;
                    // The report is asynchronous and its outcome is only logged, so the listener
                    // is notified without waiting for it.
                    reportPGSSession(mActivity);
                    listener.onSuccess(ctx, userInfo, false);
                } else {

                    SqLogUtil.w(TAG + "pgs未绑定, 登录失败");
                    listener.onFail(ctx, LoginType.PGS, new SqLoginError(SqLoginError.ERROR_PGS_UNBIND, "pgs not bind"));
                }

            }

            @Override
            public void onSeverError(int state, String message) {

                // A banned account gets its own error code and skips the BuglessAction report,
                // which every other server error goes through.
                if (ServerState.isAccountBanned(state)) {
                    listener.onFail(ctx, LoginType.PGS, SqLoginError.httpRespError(SqLoginError.ACCOUNT_BANNED, state, message));
                } else {
                    // wrapStr appends the state in brackets; for example, state 500 with "busy"
                    // gives "busy[500]".
                    BuglessAction.reportCatchException(new RequestException(), wrapStr(state, message), BuglessActionType.LOGIN);

                    listener.onFail(ctx, LoginType.PGS, SqLoginError.httpRespError(SqLoginError.API_RESP_ERROR, state, message));
                }
            }

            @Override
            public void onRequestError(int statusCode, String errorMsg, VolleyError error) {
                BuglessAction.reportCatchException(error, errorMsg, BuglessActionType.LOGIN);
                listener.onFail(ctx, LoginType.PGS, SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, error));
            }
        });

    }

    /**
     * A new plugin login supplies the token. A plugin cancel or error is turned into
     * onRequestError with status -1 and a ClientError, so callers handle every failure through the
     * callback's own two error methods.
     */
    private void checkBind(Activity activity, final SqHttpCallback<PGSCheckBindData> callback) {
        SqLogUtil.d(TAG + "检查绑定");
        mLogin.login(activity, new IPGSLoginTokenListener() {

            @Override
            public void onSuccess(String token) {
                PGSHttpHelper.pgsCheckBind(token, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onRequestError(-1, errorMsg, new ClientError());
            }

        });
    }

    /**
     * Only a success listener is attached, so the callback is invoked only once recall access is
     * granted, with its session id.
     */
    private void reportSession(Activity activity, final SqHttpCallback<PGSCheckBindData> callback) {
        PlayGames.getRecallClient(activity).requestRecallAccess()
                .addOnSuccessListener(recallAccess -> PGSHttpHelper.pgsSessionReport(recallAccess.getSessionId(), callback));
    }

    /**
     * The account's login type is sent along with the fresh token, so the server binds to that
     * kind of account.
     */
    private void bind(Activity activity, final LoginType type, final SqHttpCallback<PGSBindData> callback) {
        SqLogUtil.d(TAG + "绑定");
        mLogin.login(activity, new IPGSLoginTokenListener() {

            @Override
            public void onSuccess(String token) {
                PGSHttpHelper.pgsBind(type, token, callback);
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onRequestError(-1, errorMsg, new ClientError());
            }

        });
    }

    /**
     * This does nothing when the plugin is missing or no live activity exists. Every failure here
     * is only logged, and nothing reaches the caller.
     */
    public void checkBindAndBindPGS(final UserInfo userInfo) {
        if (!isEnable()) {
            return;
        }

        SqLogUtil.i(TAG + "pgs - 尝试绑定" + userInfo);

        // The activity comes from SqAtyRef rather than from a parameter, so this can be called
        // without one.
        Activity activity = SqAtyRef.getInstance().getActivity();

        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e(TAG + "无效Activity, 无法检查pgs绑定");
            return;
        }

        checkBind(activity, new SqHttpCallback<PGSCheckBindData>() {

            @Override
            public void onSuccess(PGSCheckBindData data) {
                // Only the two flags are passed on; showPGSBind picks the action from them.
                showPGSBind(activity, userInfo, data.isBind, data.isSelf);
            }

            @Override
            public void onSeverError(int state, String message) {
                SqLogUtil.w(TAG + "pgs - 检查绑定接口异常, " + wrapStr(state, message));
            }

            @Override
            public void onRequestError(int statusCode, String errorMsg, VolleyError error) {
                SqLogUtil.w(TAG + "pgs - 检查绑定异常, " + errorMsg);
            }

        });
    }

    /**
     * There are three outcomes. With isBind false it binds without asking. With isBind true and
     * isSelf true it only reports the session. With isBind true and isSelf false it shows the
     * confirmation dialog.
     */
    private void showPGSBind(Activity activity, final UserInfo userInfo, boolean isBind, boolean isSelf) {
        if (!isBind) {
            SqLogUtil.i(TAG + "pgs - 未绑定, 静默绑定");
            bindPGS(userInfo);
            return;
        }

        if (isSelf) {
            SqLogUtil.w(TAG + "pgs - 已经绑定自己, 忽略");
            reportPGSSession(activity);
            return;
        }

        SqLogUtil.d(TAG + "pgs - 弹窗提示是否覆盖绑定");
        TipDialog.showTipDialog(activity,
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_title),
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_text),
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_cancel),
                SqResUtilEx.getStringById(R.string.str_sy37_pgs_bind_sure),
                new TipDialog.TipButtonListener() {

                    @Override
                    public void onSureButtonClick(DialogFragment dialog) {
                        SqLogUtil.d(TAG + "pgs - 点击绑定");
                        // bindPGS fetches the current activity again, so it does not depend on the
                        // activity the dialog was shown on.
                        bindPGS(userInfo);
                        // dismissAllowingStateLoss lets the dialog close even after the activity's
                        // state has been saved, where a plain dismiss would throw.
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancel(DialogFragment dialog) {
                        SqLogUtil.w(TAG + "pgs - 点击取消");
                        // Cancelling leaves the existing binding to the other account unchanged
                        // and sends no session report.
                        dialog.dismissAllowingStateLoss();
                    }
                });
    }

    private void reportPGSSession(Activity activity) {
        SqLogUtil.i(TAG + "pgs - reportPGSSession上报");

        if (activity == null) {
            SqLogUtil.i(TAG + "pgs - activity为null");
            return;
        }
        // The response is parsed as PGSCheckBindData, but the result is only logged.
        reportSession(activity, new SqHttpCallback<PGSCheckBindData>() {

            @Override
            public void onSuccess(PGSCheckBindData data) {
                SqLogUtil.i(TAG + "pgs - session上报成功");
            }

            @Override
            public void onSeverError(int state, String message) {
                SqLogUtil.i(TAG + "pgs - session上报失败 state:" + state + " msg:" + message);
            }

            @Override
            public void onRequestError(int statusCode, String errorMsg, VolleyError error) {
                SqLogUtil.i(TAG + "pgs - sessionq请求失败 code:" + statusCode + " errorMsg:" + errorMsg);
            }

        });

    }

    private void bindPGS(final UserInfo userInfo) {
        // The activity is re-read here because this runs both directly and later from a dialog
        // click.
        final Activity activity = SqAtyRef.getInstance().getActivity();

        if (activity == null || activity.isFinishing()) {
            SqLogUtil.e(TAG + "无效Activity, 无法绑定pgs");
            return;
        }

        // userInfo.type is read without a null check, so a null userInfo throws here.
        bind(activity, userInfo.type, new SqHttpCallback<PGSBindData>() {

            @Override
            public void onSuccess(PGSBindData data) {
                SqLogUtil.i(TAG + "pgs - 绑定成功");
                // The session is reported only after the server confirms the bind; failures are
                // only logged.
                reportPGSSession(activity);
            }

            @Override
            public void onSeverError(int state, String message) {
                SqLogUtil.w(TAG + "pgs - 绑定失败, " + wrapStr(state, message));
            }

            @Override
            public void onRequestError(int statusCode, String errorMsg, VolleyError error) {
                SqLogUtil.e(TAG + "pgs - 绑定失败, " + errorMsg);
            }

        });
    }

    private static String wrapStr(int state, String message) {
        return message + "[" + state + "]";
    }

    public static class PGSLoginData {
        @SerializedName("login_type")
        private String loginType;

        /**
         * 访客等级
         */
        @SerializedName("guest_limit")
        public int guestLimit;

        /**
         * 是否需要登录
         */
        @SerializedName("should_login")
        public boolean shouldLogin;

        /**
         * 用户ID
         */
        public long uid;

        /**
         * 用户名称
         */
        public String uname;

        /**
         * 用户昵称
         */
        public String nickname;

        /**
         * 用户TOKEN
         */
        public String token;

        /**
         * The raw string is converted on every call through LoginType.get.
         */
        public LoginType loginType() {
            return LoginType.get(loginType);
        }

        @Override
        public String toString() {
            return "loginType=" + loginType + ", guestLimit=" + guestLimit +
                    ", shouldLogin=" + shouldLogin + ", uid=" + uid +
                    ", uname=" + uname + ", nickname=" + nickname + ", token=" + token;
        }
    }

    /**
     * 查询结果
     */
    public static class PGSCheckBindData {
        /**
         * 是否绑定pgs
         */
        @SerializedName("is_bind")
        public boolean isBind;

        /**
         * 是否绑定的本账号
         */
        @SerializedName("is_self")
        public boolean isSelf;

        @Override
        public String toString() {
            return "isBind=" + isBind + ", isSelf=" + isSelf;
        }
    }

    /**
     * 绑定结果
     */
    public static class PGSBindData {

        /**
         * true-首次绑定PGS，false-之前已经绑定过PGS
         */
        @SerializedName("is_first_bind")
        public boolean isFirstBind;

        @Override
        public String toString() {
            return "isFirstBind=" + isFirstBind;
        }
    }


    /**
     * Adapts the plugin's three-way callback to a token-or-error pair. merchantId, pkgName and the
     * plugin error code are dropped.
     */
    private static abstract class IPGSLoginTokenListener implements ILogin.LoginCallback {

        abstract void onSuccess(String token);

        abstract void onFail(String errorMsg);

        @Override
        public void onSuccess(String merchantId, String pkgName, String data) {
            // The plugin's data string is passed on unchanged as the token.
            onSuccess(data);
        }

        @Override
        public void onCancel(String merchantId) {
            // A cancel becomes a failure carrying a fixed message, so callers cannot tell it from
            // a plugin error except by that text.
            onFail("取消");
        }

        @Override
        public void onError(String merchantId, int errorCode, String errorMsg) {
            onFail(errorMsg);
        }
    }
}
