/*
 * Shows login result tips over the current activity: showSuccessTip picks a top banner for auto
 * login or a centered text tip for manual login, and showFailTip builds an error text with codes
 * and passes it to ToastView. Both success tips are built with AutoLoginToastView and go through
 * showToastView, which lays the view over the activity content and removes it on the first touch
 * or after 3.5 seconds. Success tips are posted to the UI thread when the caller is on another
 * thread. A tip is dropped with a log line when there is no activity or it is finishing.
 */
package com.privoza.login;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.privoza.login.ui.widget.AutoLoginToastView;

class LoginTipHelper {

    static void showSuccessTip(LoginContext loginContext, UserInfo userInfo, boolean isAutoReg) {
        SqLogUtil.d("LoginTipHelper#showSuccessTip " + loginContext + ", " + userInfo + ", register=" + isAutoReg);
        // 自动登录
        if (loginContext.getLoginAction() == LoginContext.LoginAction.AUTO_LOGIN) {

            // Auto login always uses the banner with its own dark background, whatever the account
            // type. The banner is added to the activity's views, so other threads post it to the
            // UI thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                showAutoLoginSuccessTip(userInfo);
            } else {
                ThreadHelper.getInstance().postRunInUiThread(() -> showAutoLoginSuccessTip(userInfo));
            }
        }
        // 手动登录,如在登录界面手动登录时,增加提示
        else {
            // Manual login text choice: a self account that was just auto-registered gets the
            // registration text. Otherwise guest and standard accounts each get their own text
            // with the uid, and any other type except PGS gets a text with the name, capitalized
            // type and uid. PGS leaves tip null.
            String tip = null;
            if (userInfo instanceof UserInfo.SelfUserInfo && isAutoReg) {
                tip = SqResUtilEx.getStringById(R.string.str_sy37_auto_reg_success, userInfo.uid);
            } else {
                if (LoginType.GUEST.equals(userInfo.type)) {
                    tip = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_tourist, userInfo.uid);
                } else if (LoginType.STANDARD.equals(userInfo.type)) {
                    tip = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_success, userInfo.uid);
                } else if (LoginType.PGS.equals(userInfo.type)) {
                    // PGS登录此处不显示提示
                } else {
                    tip = SqResUtilEx.getStringById(R.string.str_sy37_auto_login_third_account, userInfo.name(), userInfo.type.capitalize(), userInfo.uid);
                }
            }
            // A null tip from the PGS branch, or an empty resource string, shows nothing.
            if (!TextUtils.isEmpty(tip)) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    showToast(tip);
                } else {
                    // tip is assigned in several branches, so it is not effectively final; this
                    // copy lets the lambda capture it.
                    final String fTip = tip;
                    ThreadHelper.getInstance().postRunInUiThread(() -> showToast(fTip));
                }
            }
        }
    }

    /**
     * Builds a top banner with a black background and the standard success text for the uid, marks
     * it as logged in, then overlays it the same way as the manual tips.
     */
    private static void showAutoLoginSuccessTip(UserInfo userInfo) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            AutoLoginToastView.Builder builder = new AutoLoginToastView.Builder(activity);
            builder.setBackgroundColor(SqResUtilEx.getColorById(R.color.sy37_color_bg_black))
                    .setGravity(Gravity.TOP).setVerb(14).setLayout(R.layout.sy37_s_auto_login_layout);
            AutoLoginToastView toastView = builder.build();

            toastView.setHasLogin(true);
            toastView.setContent(SqResUtilEx.getStringById(R.string.str_sy37_auto_login_success, userInfo.uid));
            showToastView(activity, toastView);
        } else {
            SqLogUtil.e("无效Activity, 无法显示自动登录提示");
        }
    }

    /**
     * Centered text tip with the background color removed, showing exactly the text chosen by
     * showSuccessTip.
     */
    private static void showToast(String tip) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            AutoLoginToastView.Builder builder = new AutoLoginToastView.Builder(activity);
            builder.removeBackgroundColor().addText(tip).setGravity(Gravity.CENTER).setVerb(13).setLayout(R.layout.sy37_s_toast_center_layout);
            AutoLoginToastView toastView = builder.build();
            showToastView(activity, toastView);
        } else {
            SqLogUtil.e("Activity无效, 无法显示toast: " + tip);
        }
    }

    /**
     * Wraps the tip in a full-screen RelativeLayout added on top of the existing content, so the
     * tip does not disturb the activity's own layout and can be removed as one view.
     */
    private static void showToastView(Activity activity, AutoLoginToastView toastView) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final RelativeLayout rl = new RelativeLayout(activity);
        RelativeLayout.LayoutParams toastParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.addView(toastView, toastParams);
        activity.addContentView(rl, params);
        // Any touch on the overlay removes it at once; returning false leaves the touch
        // unconsumed.
        rl.setOnTouchListener((v, event) -> {
            if (rl.getParent() != null) {
                if (rl.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rl.getParent()).removeView(rl);
                }
            }
            return false;
        });

        // Timed removal after 3500 ms. If a touch already removed the overlay, getParent is null
        // and nothing happens, so the two removal paths never clash.
        ThreadHelper.getInstance().postUiThreadDelayed(() -> {
            if (rl.getParent() != null) {
                if (rl.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rl.getParent()).removeView(rl);
                }
            }
        }, 3500L);
    }


    /**
     * Text by error code: cancel gives the fixed cancel text. An API reply error or an other-auth
     * error gives the server message plus "[code/originCode]". A web load error gives the network
     * check text plus the codes. Anything else, including a null error, gives the generic failure
     * text, with the codes appended only for a non-null error. For example, an API reply message
     * "Bad token" shows as "Bad token[code/originCode]".
     */
    static void showFailTip(SqLoginError loginError) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            String tip = null;
            if (loginError != null && loginError.code == SqLoginError.CANCEL) {
                tip = SqResUtilEx.getStringById(R.string.str_sy37_login_cancel);
            } else if (loginError != null && loginError.code == SqLoginError.API_RESP_ERROR) {
                tip = loginError.originMsg + "[" + loginError.code + "/" + loginError.originCode + "]";
            } else if (loginError != null && loginError.code == SqLoginError.ERROR_AUTH_WEB_LOAD) {
                tip = SqResUtilEx.getStringById(R.string.sy37_str_check_net_error) + "[" + loginError.code + "/" + loginError.originCode + "]";
            } else if (loginError != null && loginError.code == SqLoginError.ERROR_AUTH_OTHER) {
                // 没有错误信息时不提示
                if (TextUtils.isEmpty(loginError.originMsg)) {
                    return;
                }
                tip = loginError.originMsg + "[" + loginError.code + "/" + loginError.originCode + "]";
            } else {
                tip = SqResUtilEx.getStringById(R.string.str_sy37_login_failed);
                if (loginError != null)
                    tip += "[" + loginError.code + "/" + loginError.originCode + "]";
            }
            ToastView.show(tip);
        } else {
            SqLogUtil.e("Activity无效, 无法显示toast: " + loginError);
        }
    }
}
