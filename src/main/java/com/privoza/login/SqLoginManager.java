/*
 * Drives the login. When auto login is asked for and a last user is stored, the saved uid and
 * token are checked with the server; otherwise PGS login runs, falling back to guest login for
 * three PGS error codes. Both server paths parse LoginData through one callback factory, whose
 * bindPgs flag asks for PGS binding after a guest login. Every outcome ends in success or fail,
 * which update shared state and show a tip before telling the caller's listener, so the listener
 * runs after the user is current and held popups are shown.
 */
package com.privoza.login;

import android.app.Activity;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.ServerState;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.popup.SqPopupManager;
import com.google.gson.annotations.SerializedName;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.other.PGSLoginManager;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;

/**
 * The login flow: auto login with the last user (token check); else PGS login, and when PGS is
 * not bound, not supported or failing, guest login (registered on first use) followed by binding
 * PGS to it. Success makes the user current and shows the tip; failure shows the failure tip.
 */
public class SqLoginManager {

    private static final String TAG = "【Login】";
    private static final SqLoginManager sInstance = new SqLoginManager();

    public static SqLoginManager getInstance() {
        return sInstance;
    }

    /**
     * Filled from the server's JSON by the serialized names; guestLimit goes to the user manager
     * and isRegister becomes the auto-registered flag.
     */
    static class LoginData {
        @SerializedName("uid")
        String uid;
        @SerializedName("token")
        String token;
        @SerializedName("uname")
        String uname;
        @SerializedName("nickname")
        String nickname;
        @SerializedName("login_type")
        String loginType;
        @SerializedName("is_register")
        boolean isRegister;
        @SerializedName("guest_limit")
        int guestLimit;
    }

    public void login(Activity activity, boolean autoLogin, ILoginListener listener) {
        UserInfo last = UserInfoManager.getInstance().getLastLoginUser();
        // A request for auto login with no stored user becomes a normal login, and the context
        // action is LOGIN.
        boolean auto = autoLogin && last != null;
        LoginContext ctx = new LoginContext(auto ? LoginContext.LoginAction.AUTO_LOGIN : LoginContext.LoginAction.LOGIN);
        if (auto) {
            SqLogUtil.d(TAG + "自动登录 " + last);
            SqRequest.of(UrlSqPlatform.TOKEN_CHECK).addParam("uid", last.uid).addParam("token", last.token)
                    .post(callback(ctx, last.type, listener, false), LoginData.class);
            return;
        }
        PGSLoginManager pgs = new PGSLoginManager();
        pgs.login(activity, ctx, new ILoginListener() {
            @Override
            public void onSuccess(LoginContext ctx, UserInfo userInfo, boolean isAutoReg) {
                success(ctx, userInfo, isAutoReg, listener);
            }

            @Override
            public void onFail(LoginContext ctx, LoginType type, SqLoginError error) {
                // Only these three codes fall back to guest login; any other PGS error fails the
                // login.
                if (error.code == SqLoginError.ERROR_PGS_UNBIND || error.code == SqLoginError.NOT_SUPPORT
                        || error.code == SqLoginError.ERROR_THIRD) {
                    SqLogUtil.i(TAG + "PGS未登录(" + error + "), 游客登录");
                    // Failures of the guest request carry type GUEST, and bindPgs true starts
                    // binding PGS to the guest account once the request succeeds.
                    SqRequest.of(UrlSqPlatform.GUEST_LOGIN).post(callback(ctx, LoginType.GUEST, listener, true), LoginData.class);
                } else {
                    fail(ctx, type, error, listener);
                }
            }
        });
    }

    private SqHttpCallback<LoginData> callback(LoginContext ctx, LoginType type, ILoginListener listener, boolean bindPgs) {
        return new SqHttpCallback<LoginData>() {
            @Override
            public void onSuccess(LoginData data) {
                // The user's type is parsed from the response's login_type, not taken from the
                // type passed to this factory.
                UserInfoManager.getInstance().setGuestLimitType(data.guestLimit);
                UserInfo user = new UserInfo.SelfUserInfo(data.uid, data.token, LoginType.get(data.loginType));
                user.uname = data.uname;
                user.nickname = data.nickname;
                success(ctx, user, data.isRegister, listener);
                // Binding starts only after success has run, so the caller's listener has already
                // been told, and binding is not awaited.
                if (bindPgs) {
                    new PGSLoginManager().checkBindAndBindPGS(user);
                }
            }

            @Override
            public void onSeverError(int state, String msg) {
                // A banned-account state gets its own code so it can be told apart from other
                // server errors; both codes keep the server state and message.
                int code = ServerState.isAccountBanned(state) ? SqLoginError.ACCOUNT_BANNED : SqLoginError.API_RESP_ERROR;
                fail(ctx, type, SqLoginError.httpRespError(code, state, msg), listener);
            }

            @Override
            public void onRequestError(int status, String msg, VolleyError error) {
                // Network failures are also sent to the exception reporter before the login fails.
                BuglessAction.reportCatchException(error, msg, BuglessActionType.LOGIN);
                fail(ctx, type, SqLoginError.httpReqError(SqLoginError.API_REQ_ERROR, error), listener);
            }
        };
    }

    private void success(LoginContext ctx, UserInfo user, boolean isAutoReg, ILoginListener listener) {
        SqLogUtil.i(TAG + "登录成功 " + user);
        // The user is made current and reported to the event reporter before the tip, the popups
        // and the listener, so all of those run with the new user in place.
        UserInfoManager.getInstance().login(user);
        EventReporter.getInstance().login(user.uid);
        LoginTipHelper.showSuccessTip(ctx, user, isAutoReg);
        SqPopupManager.getInstance().showLoginExtraPopups();
        listener.onSuccess(ctx, user, isAutoReg);
    }

    private void fail(LoginContext ctx, LoginType type, SqLoginError error, ILoginListener listener) {
        SqLogUtil.w(TAG + "登录失败 " + error);
        // The tip is shown before the listener is called, and the user manager is not touched on
        // failure.
        LoginTipHelper.showFailTip(error);
        listener.onFail(ctx, type, error);
    }
}
