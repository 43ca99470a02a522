/*
 * Holds one process-wide WebSocket client, built on SqWebSocket, and ties its connection to the
 * login state. init reads the socket host and app identity from SqSdkCommonDataRam. It passes a
 * ProtocolConfig with timestamp and user-id suppliers, evaluated on demand, to the base class. It
 * then registers a user listener that disconnects on logout and reconnects on login. The object is
 * only reachable through getInstance.
 */
package com.privoza.login.websocket;

import android.content.Context;
import android.text.TextUtils;

import com.sq.tool.logger.SQLog;
import com.sq.websocket.service.ProtocolConfig;
import com.sq.websocket.service.SqWebSocket;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqWanConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;

public class SqWs extends SqWebSocket {

    private static final String TAG = "【Websocket】";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SqWs sInstance;

    private boolean mHasInit = false;

    public static SqWs getInstance() {
        if (sInstance == null) {
            synchronized (SqWs.class) {
                if (sInstance == null) {
                    sInstance = new SqWs();
                }
            }
        }
        return sInstance;
    }

    private SqWs() {
    }

    /**
     * Synchronized together with mHasInit, this makes setup run at most once. A call made while
     * wsHost is missing returns early and can be retried later.
     */
    public synchronized void init(Context context) {
        if (mHasInit) {
            return;
        }

        MultiConfigBean config = SqSdkCommonDataRam.getInstance().getMultiConfig();
        if (config == null || TextUtils.isEmpty(config.wsHost)) {
            SQLog.w(TAG + "WebSocket域名配置为空");
            return;
        }
        // Set before the rest of setup, so a later call can never register a second user listener.
        mHasInit = true;

        SqWanConfigBean sqWanConfigBean = SqSdkCommonDataRam.getInstance().getSqWanConfig();

        ProtocolConfig protocolConfig = new ProtocolConfig();
        protocolConfig.appKey = SqSdkCommonDataRam.getInstance().getAppKey();
        protocolConfig.pid = sqWanConfigBean.getPartner();
        protocolConfig.gid = sqWanConfigBean.getGameId();

        protocolConfig.timestampProvider = () -> System.currentTimeMillis();
        // Evaluated each time the base class asks, so it follows the current user; with nobody
        // logged in it yields an empty string.
        protocolConfig.userIdProvider = () -> {
            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
            return userInfo != null ? userInfo.uid : "";
        };

        final String host = config.wsHost;
        SQLog.d(TAG + "WebSocket域名: " + host);
        // The URL uses the wss scheme, the configured host and the fixed /sub path.
        init(context, protocolConfig, "wss://" + host + "/sub");

        UserInfoManager.getInstance().addUserListener(new UserInfoManager.UserListener() {
            @Override
            public void onLogout(UserInfo userInfo) {
                // 退出登录后断开连接
                if (isConnected()) {
                    SQLog.w(TAG + "退出登录, 断开连接");
                    disconnect();
                }
            }

            @Override
            public void onLogin(UserInfo oldUser, UserInfo newUser) {
                // 登录用户变化时重连
                SQLog.d(TAG + "用户变化, 重连接");
                reconnect();
            }
        });
    }
}
