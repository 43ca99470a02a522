/*
 * Exposes native functions to web pages as the JavaScript object named by JsInterface.JS_FUN_NAME.
 * Feature calls (tips, app and user info, binding, sharing, Messenger) are logged and forwarded to
 * a DefaultFunctionImpl built around this object. Page operations such as confirm go through
 * PageInterfaceDelegate, which the base class receives as its page operation in the constructor,
 * before any real page exists. setPageProxy later plugs in the real page, and until then page
 * calls are dropped. openActionBrowser reports an event and then runs the base behaviour.
 */
package com.cyrelia.common.other;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.sq.sdk.tool.util.ThreadHelper;
import com.sq.tool.logger.SQLog;
import com.sq.webview.SQBaseJSInterface;
import com.cyrelia.common.other.JsInterface.FunctionInterface;
import com.cyrelia.common.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class BaseJsObj extends SQBaseJSInterface implements JsInterface.PageInterface, JsInterface.FunctionInterface {

    private static final String TAG = JsInterface.TAG;

    /**
     * Holds this object so it can reach the hosting Activity through getActivityFromWebView.
     */
    private final FunctionInterface mFunction;

    /**
     * Created at field initialisation so the constructor can register it with the base class; its
     * target page is filled in later by setPageProxy.
     */
    private final PageInterfaceDelegate mPageDelegate = new PageInterfaceDelegate();

    public BaseJsObj(Context context) {
        super(JsInterface.JS_FUN_NAME, context);
        setJSPageOperation(mPageDelegate);
        mFunction = new DefaultFunctionImpl(this);
    }

    public void setPageProxy(JsInterface.JSPageOperationEx pageProxy) {
        // Changing the target inside the already registered delegate needs no new registration
        // with the base class; passing null makes page operations no-ops again.
        mPageDelegate.page = pageProxy;
    }

    @JavascriptInterface
    @Override
    public void confirm() {
        SQLog.d(TAG + "confirm");
        // Goes through the delegate, so confirm is dropped while no page proxy is set and is run
        // on the UI thread.
        mPageDelegate.confirm();
    }

    @JavascriptInterface
    @Override
    public void showTips(String text) {
        SQLog.d(TAG + "showTips: " + text);
        mFunction.showTips(text);
    }


    @JavascriptInterface
    @Override
    public void openActionBrowser(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        // The click is reported with its url before the base class handles it.
        EventReporter.getInstance().report("open_action_browser", params);
        super.openActionBrowser(url);
    }

    // 获取app信息
    @JavascriptInterface
    @Override
    public String getAndroidAppInfo() {
        SQLog.d(TAG + "getAndroidAppInfo");
        return mFunction.getAndroidAppInfo();
    }

    // 获取user信息
    @JavascriptInterface
    @Override
    public String getAndroidUserInfo() {
        SQLog.d(TAG + "getAndroidUserInfo");
        return mFunction.getAndroidUserInfo();
    }

    // 打开账号绑定页面
    @JavascriptInterface
    @Override
    public void openBindPage() {
        SQLog.d(TAG + "openBindPage");
        mFunction.openBindPage();
    }

    // 打开原生分享页
    @JavascriptInterface
    @Override
    public void share(String data) {
        SQLog.d(TAG + "share: " + data);
        mFunction.share(data);
    }

    // 拉起 messenger 聊天页
    @JavascriptInterface
    @Override
    public void openMessenger(String json) {
        SQLog.d(TAG + "openMessenger: " + json);
        mFunction.openMessenger(json);
    }


    /**
     * Each method ignores the call while page is null. Called off the main thread, where
     * JavaScript bridge calls arrive, it reposts itself to the UI thread, where the null check
     * runs again before forwarding to page.
     */
    private static class PageInterfaceDelegate implements JsInterface.JSPageOperationEx {

        /**
         * Set through setPageProxy; null means no page is attached.
         */
        JsInterface.JSPageOperationEx page;

        @Override
        public void refreshToolBar(boolean display) {
            if (page == null) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(() -> refreshToolBar(display));
                return;
            }

            SQLog.d(TAG + "refreshToolBar");
            page.refreshToolBar(display);
        }

        @Override
        public void refreshTitleBar(boolean display) {
            if (page == null) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(() -> refreshTitleBar(display));
                return;
            }

            SQLog.d(TAG + "refreshTitleBar");
            page.refreshTitleBar(display);
        }

        @Override
        public void invalidateBack(boolean display) {
            if (page == null) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(() -> invalidateBack(display));
                return;
            }

            SQLog.d(TAG + "invalidateBack: " + display);
            page.invalidateBack(display);
        }

        @Override
        public void close() {
            if (page == null) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(this::close);
                return;
            }

            SQLog.d(TAG + "close");
            page.close();
        }

        @Override
        public void refresh() {
            if (page == null) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(this::refresh);
                return;
            }

            SQLog.d(TAG + "refresh");
            page.refresh();
        }

        @Override
        public void confirm() {
            if (page == null) {
                return;
            }

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadHelper.getInstance().postRunInUiThread(this::confirm);
                return;
            }

            page.confirm();
        }
    }
}
