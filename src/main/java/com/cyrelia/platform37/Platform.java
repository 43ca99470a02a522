package com.cyrelia.platform37;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.httpdns.SqHttpDnsHelper;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.common.util.permission.SqPermissionUtil;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.function.init.business.PlatformInit;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;
import com.cyrelia.platform37.user.SqUserInfo;
import com.privoza.login.SqLoginManager;
import com.privoza.login.base.ILoginListener;
import com.privoza.login.websocket.SqWs;
import com.privoza.official.function.init.business.ChannelInit;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * The platform hub: every game call lands here and is answered through the game's
 * {@link SqResultListener}.
 */
public class Platform {

    private static final Platform sInstance = new Platform();

    public static Platform getInstance() {
        return sInstance;
    }

    private SqResultListener mResultListener;

    private Platform() {
    }

    /**
     * Activation and update, HttpDNS, channel activation with the agreement and permissions, then
     * the WebSocket; answers type 0.
     */
    public void init(Activity activity, String appKey, SqResultListener listener) {
        mResultListener = listener;
        SqAtyRef.getInstance().setActivity(activity);
        SqSdkCommonDataRam.getInstance().setAppKey(appKey);
        Context context = activity.getApplicationContext();
        EventReporter.getInstance().init(context);
        new PlatformInit().init(new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                SqHttpDnsHelper.getInstance().initHttpDns();
                new ChannelInit().init(new SdkInitListener() {
                    @Override
                    public void onInitSuccess() {
                        SqWs.getInstance().init(context);
                        listener.onResult(0, 0, new Bundle());
                    }

                    @Override
                    public void onInitFail(SqInitError error) {
                        fail(listener, error);
                    }
                });
            }

            @Override
            public void onInitFail(SqInitError error) {
                fail(listener, error);
            }
        });
    }

    private static void fail(SqResultListener listener, SqInitError error) {
        SqLogUtil.e("【Init】初始化失败 " + error);
        listener.onResult(0, error.code, errorBundle(error.msg));
    }

    static Bundle errorBundle(String message) {
        Bundle data = new Bundle();
        data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, message);
        return data;
    }

    /**
     * Logs in (auto login with the last user first); answers type 1 with token and user id.
     */
    public void login() {
        login(true, 1);
    }

    /**
     * Logs out (type 5), then logs in without auto login (type 3).
     */
    public void changeAccount() {
        UserInfoManager.getInstance().logout();
        EventReporter.getInstance().logout();
        mResultListener.onResult(5, 0, new Bundle());
        login(false, 3);
    }

    private void login(boolean autoLogin, int type) {
        SqLoginManager.getInstance().login(SqAtyRef.getInstance().getActivity(), autoLogin, new ILoginListener() {
            @Override
            public void onSuccess(LoginContext ctx, UserInfo userInfo, boolean isAutoReg) {
                Bundle data = new Bundle();
                data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN, userInfo.token);
                data.putString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID, userInfo.uid);
                mResultListener.onResult(type, 0, data);
            }

            @Override
            public void onFail(LoginContext ctx, LoginType loginType, SqLoginError error) {
                mResultListener.onResult(type, error.code, errorBundle(error.msg));
            }
        });
    }

    /**
     * The current user, or null when logged out.
     */
    public SqUserInfo getUserInfo() {
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        return user == null ? null : new SqUserInfo(user.uid, user.type != null ? user.type.name : "");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SqPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
