/*
 * Bridge object that a WebView exposes to script. Its @JavascriptInterface methods either open a
 * link with an ACTION_VIEW intent or forward page changes to the JSPageOperation set on it.
 * setJSPageOperation must be called before script uses the forwarding methods.
 */
package com.sq.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.view.JSPageOperation;

/**
 * The object a web page's script reaches under its name: page operations go to the page that
 * shows it, links open outside the app.
 */
public class SQBaseJSInterface {

    private final String mName;
    private final Context mContext;
    private JSPageOperation mPageOperation;

    public SQBaseJSInterface(String name, Context context) {
        mName = name;
        mContext = context;
    }

    /**
     * The name the page's script uses.
     */
    public String getName() {
        return mName;
    }

    public void setJSPageOperation(JSPageOperation pageOperation) {
        mPageOperation = pageOperation;
    }

    /**
     * The activity the page shows in, or null.
     */
    public Activity getActivityFromWebView() {
        Context context = mContext;
        // Unwraps ContextWrapper layers until it reaches an Activity or a plain context; a plain
        // context gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    /**
     * Opens the URL in the browser (or the app that handles it).
     */
    @JavascriptInterface
    public void openActionBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (getActivityFromWebView() == null) {
                // Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no app for the URL, are logged here and never reach the script.
            SqLogUtil.w("openActionBrowser " + url + ": " + e);
        }
    }

    @JavascriptInterface
    public void refreshToolBar(boolean display) {
        // Script calls arrive on a WebView background thread, not the UI thread, and are forwarded
        // as they are.
        mPageOperation.refreshToolBar(display);
    }

    @JavascriptInterface
    public void refreshTitleBar(boolean display) {
        mPageOperation.refreshTitleBar(display);
    }

    @JavascriptInterface
    public void invalidateBack(boolean display) {
        mPageOperation.invalidateBack(display);
    }

    @JavascriptInterface
    public void close() {
        mPageOperation.close();
    }

    @JavascriptInterface
    public void refresh() {
        mPageOperation.refresh();
    }
}
