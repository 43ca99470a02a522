/*
 * Puts a WebView in a full-screen dialog and hands the page script a BaseJsObj whose page proxy is
 * this dialog. Through the proxy, the script can show or hide the bars and the back button, reload
 * the page or close the dialog. The URL travels in the fragment arguments and is expanded by
 * UrlUtil before loading. The view fields exist only after onCreateDialog, so every proxy method
 * relies on it having run.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.JsInterface;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.util.SqAtyRef;
import com.sq.channel.base.R;

/**
 * The SDK's web page: a full-screen dialog with a title bar (back, title, close), the page, and a
 * tool bar (refresh) that the page's script may show. It loads the URL with the SDK's parameters
 * and lends the script {@link BaseJsObj}, whose page proxy it is.
 */
public class SqWebDialog extends DialogFragment implements JsInterface.JSPageOperationEx {

    /**
     * Set in onCreateDialog and used by the proxy methods and the click listeners.
     */
    private WebView mWebView;
    private View mTitleBar;
    private View mToolBar;
    private View mBack;

    /**
     * The URL is kept in the arguments, so a recreated dialog reloads the same page.
     */
    public static void show(Activity activity, String url) {
        SqWebDialog dialog = new SqWebDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        SqAtyRef.showDialogFragment(activity, dialog, "SqWebDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.sy37_web_dialog);
        mWebView = dialog.findViewById(R.id.sy37_web_view);
        mTitleBar = dialog.findViewById(R.id.sy37_web_title_bar);
        mToolBar = dialog.findViewById(R.id.sy37_web_tool_bar);
        mBack = dialog.findViewById(R.id.sy37_web_back);
        TextView title = dialog.findViewById(R.id.sy37_web_title);
        // Back walks the page history first and closes the dialog only from the first page.
        mBack.setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                close();
            }
        });
        dialog.findViewById(R.id.sy37_web_refresh).setOnClickListener(v -> refresh());
        dialog.findViewById(R.id.sy37_web_close).setOnClickListener(v -> close());

        // The script bridge below needs JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient makes links load inside this WebView instead of being handed to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // The title bar follows the title of whichever page is loaded.
                title.setText(text);
            }
        });
        BaseJsObj jsObj = new BaseJsObj(activity);
        jsObj.setPageProxy(this);
        // The page reaches the bridge under the name that jsObj.getName() returns.
        mWebView.addJavascriptInterface(jsObj, jsObj.getName());
        mWebView.loadUrl(UrlUtil.constructWebUrlParam(activity, getArguments().getString("url")));
        return dialog;
    }

    @Override
    public void refreshToolBar(boolean display) {
        // GONE rather than INVISIBLE, so the page takes over the bar's space.
        mToolBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshTitleBar(boolean display) {
        mTitleBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void invalidateBack(boolean display) {
        mBack.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void close() {
        // Allows state loss, so a close that arrives after the activity has saved its state does
        // not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void refresh() {
        mWebView.reload();
    }

    /**
     * The page is done with: it closes.
     */
    @Override
    public void confirm() {
        close();
    }
}
