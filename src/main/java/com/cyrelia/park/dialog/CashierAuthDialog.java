/*
 * A DialogFragment that builds an AlertDialog with the cashier title and text, and forwards the
 * cancel and auth taps to the ParkAuthListener.
 */
package com.cyrelia.park.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.park.ParkAuthListener;
import com.sq.channel.base.R;

/**
 * Asks the user to let Park's cashier act for the account: auth or cancel.
 */
public class CashierAuthDialog extends DialogFragment {

    /**
     * Must be set through setOnAuthListener before a button is tapped, because both buttons call
     * it directly.
     */
    private ParkAuthListener mListener;

    public void setOnAuthListener(ParkAuthListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The texts are resolved through SqResUtilEx into strings, and those strings are passed to
        // the builder.
        return new AlertDialog.Builder(getActivity())
                .setTitle(SqResUtilEx.getStringById(R.string.sy37_str_park_cashier_title))
                .setMessage(SqResUtilEx.getStringById(R.string.sy37_str_park_cashier_text))
                .setNegativeButton(SqResUtilEx.getStringById(R.string.sy37_str_park_cashier_cancel),
                        (d, which) -> mListener.onCancel())
                .setPositiveButton(SqResUtilEx.getStringById(R.string.sy37_str_park_cashier_auth),
                        (d, which) -> mListener.onAuth())
                .create();
    }
}
