/*
 * Implements the native side of the web page bridge. UI actions (toast tips, bind page, share,
 * Messenger) move to the main thread and look up the Activity hosting the WebView through the
 * owning BaseJsObj, returning quietly when there is none. The two info getters return JSON strings
 * at once, with code 1 and a data object on success and code 0 when anything throws. Bind and
 * share are routed by name through FunctionRouterManager, while openMessenger builds web,
 * app-scheme and m.facebook URLs and reports its outcome as an event.
 */
package com.cyrelia.common.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.route.FunctionRouterManager;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFunctionImpl implements JsInterface.FunctionInterface {

    private final BaseJsObj mBaseJsObj;

    public DefaultFunctionImpl(BaseJsObj jsObj) {
        mBaseJsObj = jsObj;
    }

    @Override
    public void showTips(String text) {
        // Reposts itself with the same text to the UI thread, where this check passes on the
        // second run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> showTips(text));
            return;
        }

        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }
        ToastView.show(activity, text, 3 * 1000, true);
    }

    // 获取app信息
    @Override
    public String getAndroidAppInfo() {
        JSONObject object = new JSONObject();
        try {
            Context context = SQContextWrapper.getApplicationContext();
            // gid and pid are sent as numbers; a non-numeric value such as "abc" makes parseInt
            // throw, and the reply becomes code 0.
            int gid = Integer.parseInt(SqSdkCommonDataRam.getInstance().getSqWanConfig().getGameId());
            int pid = Integer.parseInt(SqSdkCommonDataRam.getInstance().getSqWanConfig().getPartner());
            String appName = AppUtils.getAppLabel(context, context.getPackageName());
            String version = AppUtils.getAppVersionName(context);
            int versionCode = AppUtils.getAppVersionCode(context, context.getPackageName());
            String sversion = SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion;

            JSONObject data = new JSONObject();
            data.put("gid", gid);
            data.put("pid", pid);
            data.put("appName", appName);
            data.put("version", version);
            data.put("versionCode", versionCode);
            data.put("sversion", sversion);

            object.put("code", 1);
            object.put("data", data);
        } catch (Exception e) {
            // put declares JSONException, so the fallback needs its own try; if it fails, whatever
            // object holds at that point is returned.
            try {
                object.put("code", 0);
                object.put("data", null);
            } catch (JSONException ignore) {
            }
        }

        return object.toString();
    }

    // 获取user信息
    @Override
    public String getAndroidUserInfo() {
        JSONObject object = new JSONObject();
        try {
            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
            RoleInfoBean roleInfo = UserInfoManager.getInstance().getCurrentRoleInfo();

            JSONObject data = new JSONObject();
            // A missing user or role does not fail the call: those fields get null and the reply
            // still has code 1.
            data.put("uid", userInfo == null ? null : userInfo.uid);
            data.put("dsid", roleInfo == null ? null : roleInfo.getServerId());
            data.put("dsname", roleInfo == null ? null : roleInfo.getServerName());
            data.put("drid", roleInfo == null ? null : roleInfo.getRoleId());
            data.put("drname", roleInfo == null ? null : roleInfo.getRoleName());

            object.put("code", 1);
            object.put("data", data);
        } catch (Exception e) {
            try {
                object.put("code", 0);
                object.put("data", null);
            } catch (JSONException ignore) {
            }
        }
        return object.toString();
    }

    // 打开账号绑定页面
    @Override
    public void openBindPage() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(this::openBindPage);
            return;
        }

        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }

        // The route name selects the native bind flow; no arguments are passed.
        FunctionRouterManager.getInstance().call(activity, "goto_connect_account", null);
    }

    // 打开原生分享页
    @Override
    public void share(String data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> share(data));
            return;
        }

        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The page's string is forwarded unparsed under the key data to the share route.
        bundle.putString("data", data);
        FunctionRouterManager.getInstance().call(activity, "func_share", bundle);
    }

    // 拉起 messenger 聊天页
    @Override
    public void openMessenger(String json) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> openMessenger(json));
            return;
        }

        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }

        // Collects the outcome flags sent with each mme_shortlink_click report.
        Map<String, Object> params = new HashMap<>();

        String pageId;
        String ref;
        try {
            JSONObject jsonData = new JSONObject(json);
            // optString returns an empty string for a missing key, so an absent pageId is caught
            // by the isEmpty check below and an absent params just leaves the query part empty.
            pageId = jsonData.optString("pageId");
            ref = jsonData.optString("params");
        } catch (JSONException e) {
            SqLogUtil.e("openMessenger: Failed to parse JSON - " + e.getMessage());
            params.put("open_error", "true");
            EventReporter.getInstance().report("mme_shortlink_click", params);
            return;
        }

        if (pageId.isEmpty()) {
            SqLogUtil.e("openMessenger: pageId is empty");
            params.put("open_error", "true");
            EventReporter.getInstance().report("mme_shortlink_click", params);
            return;
        }

        // 构建 Web URL
        String webUrl = UrlUtil.buildWebUrl("https://m.me/%s", pageId, ref);

        // 构建默认的 m.facebook URL
        String defFbUrl = String.format("https://m.facebook.com/msg/%s/?%s", pageId, ref);

        int flag = 0; // 1: 纯数字 pageId, 0: 其他



        // 构建 Messenger URL
        String messengerUrl;
        if (pageId.matches("\\d+")) {
            // 如果 pageId 是纯数字，直接使用
            messengerUrl = String.format("fb-messenger://user/%s/?intent_trigger=mme&%s", pageId, ref);
            flag = 1;
        } else {
            // 如果 pageId 是用户名
            messengerUrl = String.format("fb-messenger://user/%s", pageId);
            flag = 0;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        Intent messengerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messengerUrl));
        Intent fbmIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(defFbUrl));

        try {
            // Without the app, the m.facebook URL is started; if that start throws, the catch
            // below adds open_error, reports again and retries the same intent.
            if (!AppUtils.isAppExist(activity, "com.facebook.orca")) {
                // 未安装messenger APP
                params.put("no_download", "true");
                EventReporter.getInstance().report("mme_shortlink_click", params);
                activity.startActivity(fbmIntent);
                return;
            }

            // Numeric ids open the app-scheme URL directly; other ids open the web URL.
            if (flag == 1) {
                activity.startActivity(messengerIntent);
            } else {
                activity.startActivity(intent);
            }

            params.put("open_success", "true");
            EventReporter.getInstance().report("mme_shortlink_click", params);
        } catch (Exception e) {
            // A failure to start the chosen intent falls back to the m.facebook URL, and a failure
            // there is swallowed.
            params.put("open_error", "true");
            EventReporter.getInstance().report("mme_shortlink_click", params);
            try {
                activity.startActivity(fbmIntent);
            } catch (Exception ignore) {
            }
        }

    }

}
