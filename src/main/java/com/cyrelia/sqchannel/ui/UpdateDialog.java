/*
 * Dialog fragment offering an app update; it keeps force, content and url in its arguments so they
 * survive recreation. The positive button opens the url with an ACTION_VIEW intent. For a forced
 * update, newInstance makes the dialog non-cancelable and onStart replaces the button's click
 * handler so pressing it no longer closes the dialog. An optional dismiss listener is passed on
 * from onDismiss.
 */
package com.cyrelia.sqchannel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sq.channel.base.R;
import com.sq.sdk.tool.util.SqLogUtil;

/**
 * Offers the new version: its content and an update button that opens the URL. A forced update
 * can't be dismissed: the button opens the URL and the dialog stays.
 */
public class UpdateDialog extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    public static UpdateDialog newInstance(boolean force, String content, String url) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putBoolean("force", force);
        args.putString("content", content);
        args.putString("url", url);
        dialog.setArguments(args);
        // Only a non-forced dialog can be closed by back or an outside tap.
        dialog.setCancelable(!force);
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sy37_str_update_title)
                .setMessage(getArguments().getString("content"))
                .setPositiveButton(R.string.sy37_str_update_btn, (d, which) -> openUrl())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments().getBoolean("force")) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> openUrl());
        }
    }

    private void openUrl() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("url"))));
        } catch (Exception e) {
            SqLogUtil.e("UpdateDialog: no app opens " + getArguments().getString("url"));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is held only in this field, not in the arguments, so a recreated fragment
        // has none until it is set again.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
