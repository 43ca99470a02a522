/*
 * Validates a deep link, and for a cashier link opens a confirmation dialog. On consent, the
 * dialog opens the link's url parameter with common params, uid and token appended. State lives in
 * static fields shared by every call: putDeepLinkData sets linkData, parseUriDataValid sets
 * authEventType and intentLink, checkAuthEvent reads both and clears linkData, and
 * startParkCashierAuthDialog rewrites intentLink into the final URL. Every failure path reports a
 * reason through ParkReporter and ends in listener.onCancel.
 */
package com.cyrelia.park;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.user.IUserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.login.report.ParkReporter;
import com.cyrelia.park.dialog.CashierAuthDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Park授权
 */
public class ParkAuthManager {
    private static final String TAG = "【PARK AUTH】";
    public static final ParkAuthManager INSTANCE = new ParkAuthManager();
    private static Uri linkData;                                // 深链接
    private static ParkAuthType authEventType = ParkAuthType.UNKNOWN;  // 授权事件类型
    private static String intentLink;                           // 授权链接

    private ParkAuthManager() {
    }

    /**
     * 存储深链接中的关键数据
     */
    public final void putDeepLinkData(Activity context, Uri data, ParkAuthListener listener) {
        SqLogUtil.d(TAG + "putDeepLinkData: " + data);
        linkData = data;
        if (data != null) {
            // An invalid link is cleared here, so the check below skips dispatch and onCancel
            // fires only once.
            if (!parseUriDataValid(linkData)) {
                linkData = null;
                Map<String, Object> params = new HashMap<>();
                params.put("fail_reason", "linkData has error");
                ParkReporter.reportAppAuthPageFail(params);

                //数据非法直接取消授权
                listener.onCancel();
            }
            if (linkData != null) {
                // 检查授权事件类型
                checkAuthEvent(context, listener);
            }
        } else {
            // 数据为空直接取消授权
            listener.onCancel();
        }
    }

    private boolean parseUriDataValid(Uri linkData) {
        SqLogUtil.d(TAG + "host = " + linkData.getHost() + ", " + "scheme = " + linkData.getScheme() + ", " + "path = " + linkData.getPath());
        // The type is reset on every parse so a host from an earlier link cannot carry over. Only
        // CASHIER is accepted, and its url parameter may be absent, which is caught later as an
        // empty intentLink.
        authEventType = ParkAuthType.UNKNOWN;
        if (!TextUtils.isEmpty(linkData.getHost())) {
            authEventType = ParkAuthType.getType(linkData.getHost());
        }
        switch (authEventType) {
            case CASHIER:
                intentLink = linkData.getQueryParameter("url");
                SqLogUtil.d(TAG + "intent link = " + intentLink);
                return true;
            default:
                SqLogUtil.w(TAG + "unsupported Park Event");
                return false;
        }
    }

    private void checkAuthEvent(Activity context, ParkAuthListener listener) {
        SqLogUtil.d(TAG + "checkAuthEvent, intentLink = " + intentLink);
        if (linkData != null) {
            switch (authEventType) {
                case CASHIER:
                    startParkCashierAuthDialog(context, listener);
                    break;
                case UNKNOWN:
                default:
                    // 取消授权事件
                    listener.onCancel();
                    break;
            }
            // linkData is cleared after dispatch, so any later link must come through
            // putDeepLinkData again.
            linkData = null;
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("fail_reason", "linkData is null");
            ParkReporter.reportAppAuthPageFail(params);
            listener.onCancel();
        }
    }

    /**
     * 启动Park收银台授权弹窗
     */
    public final void startParkCashierAuthDialog(Activity ctx, ParkAuthListener listener) {
        SqLogUtil.d(TAG + "startPupAuthActivity, intentLink = " + intentLink);
        // Covers both a missing url parameter and an empty one.
        if (TextUtils.isEmpty(intentLink)) {
            Map<String, Object> params = new HashMap<>();
            params.put("fail_reason", "intentLink is null");
            ParkReporter.reportAppAuthPageFail(params);
            listener.onCancel();
            return;
        }
        // The uid and token go only to a page on the SDK's own server host.
        HttpUrl link = HttpUrl.parse(intentLink);
        // HttpUrl.parse yields null for anything that is not a valid http or https URL, so such
        // links fail here too. Host names must match exactly.
        HttpUrl server = HttpUrl.parse(SqSdkCommonDataRam.getInstance().getSqWanConfig().getBaseUrl());
        if (link == null || server == null || !link.host().equals(server.host())) {
            Map<String, Object> params = new HashMap<>();
            params.put("fail_reason", "intentLink is untrusted");
            ParkReporter.reportAppAuthPageFail(params);
            listener.onCancel();
            return;
        }
        IUserInfo user = UserInfoManager.getInstance().getLastLoginUser();
        if (null == user) {
            Map<String, Object> params = new HashMap<>();
            params.put("fail_reason", "token is null");
            ParkReporter.reportAppAuthPageFail(params);
            listener.onCancel();
            return;
        }
        Map<String, String> commonParam = UrlUtil.getCommonParam(ctx);
        commonParam.put("uid", user.getUid());
        commonParam.put("token", user.getToken());
        // The URL carrying the credentials replaces the shared intentLink, which the dialog's
        // onAuth reads when the user confirms.
        intentLink = UrlUtil.constructUrlParam(intentLink, commonParam);
        CashierAuthDialog dialog = new CashierAuthDialog();
        // Not cancelable, so the dialog closes only through the listener's onAuth or onCancel.
        dialog.setCancelable(false);
        dialog.setOnAuthListener(new ParkAuthListener() {
            @Override
            public void onAuth() {
                // 链接中已带有token，不写入日志
                SqLogUtil.d(TAG + "授权中");
                Uri uri = Uri.parse(intentLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    ctx.startActivity(intent);
                    // onAuth is called only after the viewer starts, so the activity waits for
                    // onResume. If the start fails, for example because no app can open the URL,
                    // it reports the failure and cancels instead.
                    listener.onAuth();
                } catch (Exception e) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("fail_reason", "Authing error");
                    ParkReporter.reportAppAuthPageFail(params);
                    listener.onCancel();
                }
            }

            @Override
            public void onCancel() {
                SqLogUtil.d(TAG + "取消授权");
                listener.onCancel();
            }
        });

        SqAtyRef.showParkDialogFragment(ctx, dialog, dialog.getClass().getSimpleName());
    }
}
