/*
 * Shows server popups as web dialogs on whatever activity the shared activity reference holds at
 * that moment, either right away or held until login succeeds. The login manager calls
 * showLoginExtraPopups after a successful login, and that call drains the list. Adding and
 * draining are synchronized on the single instance.
 */
package com.cyrelia.popup;

import android.app.Activity;

import com.cyrelia.common.ui.dialog.SqWebDialog;
import com.cyrelia.common.util.SqAtyRef;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows popups (the SDK's web page) on the current activity, at once or after the next login.
 */
public class SqPopupManager {

    private static final String TAG = "【Popup】";
    private static final SqPopupManager sInstance = new SqPopupManager();

    private final List<PopupHttpHelper.PopupBean> mLoginExtraPopups = new ArrayList<>();

    public static SqPopupManager getInstance() {
        return sInstance;
    }

    public void popup(PopupHttpHelper.PopupBean bean) {
        Activity activity = SqAtyRef.getInstance().getActivity();
        SqLogUtil.i(TAG + "popup " + bean.url + " on " + activity);
        // With no activity the popup is only logged and dropped; it is not kept for later.
        if (activity != null) {
            SqWebDialog.show(activity, bean.url);
        }
    }

    /**
     * Keeps the popup to show after the next login.
     */
    public synchronized void addLoginExtraPopupBean(PopupHttpHelper.PopupBean bean) {
        mLoginExtraPopups.add(bean);
    }

    /**
     * Shows the popups kept for after login, once.
     */
    public synchronized void showLoginExtraPopups() {
        for (PopupHttpHelper.PopupBean bean : mLoginExtraPopups) {
            popup(bean);
        }
        // Cleared after the loop, so each kept popup is tried exactly once, even one dropped for
        // lack of an activity.
        mLoginExtraPopups.clear();
    }
}
