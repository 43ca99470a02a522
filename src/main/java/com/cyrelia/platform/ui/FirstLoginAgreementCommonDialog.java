/*
 * An agreement dialog: its agree and disagree buttons call onAccept and onReject on the listener
 * set with setAcceptListener. newInstance builds it with the caller's request code.
 */
package com.cyrelia.platform.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.sq.channel.base.R;

/**
 * The terms of service with an agree and a disagree button.
 */
public class FirstLoginAgreementCommonDialog extends DialogFragment {

    public interface AgreementAcceptListener {
        void onAccept();

        void onReject();
    }

    /**
     * Must be set before a button is tapped, because neither button checks it for null.
     */
    private AgreementAcceptListener mAcceptListener;

    /**
     * requestCode names who asked; it rides in the arguments.
     */
    public static FirstLoginAgreementCommonDialog newInstance(int requestCode) {
        FirstLoginAgreementCommonDialog dialog = new FirstLoginAgreementCommonDialog();
        Bundle args = new Bundle();
        // Kept under "requestCode" in the arguments, which survive fragment recreation; the
        // dialog's own code does not read it back.
        args.putInt("requestCode", requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAcceptListener(AgreementAcceptListener listener) {
        mAcceptListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sy37_str_agreement_title)
                .setMessage(R.string.sy37_str_agreement_content)
                .setPositiveButton(R.string.sy37_str_agreement_agree, (d, which) -> mAcceptListener.onAccept())
                .setNegativeButton(R.string.sy37_str_agreement_disagree, (d, which) -> mAcceptListener.onReject())
                .create();
    }
}
