/*
 * Shows a non-cancelable two-button question whose texts travel in the arguments as one array. The
 * listener is set directly on the instance by showTipDialog. Because of setCancelable(false), only
 * the two buttons end the dialog, and each calls one listener method with this dialog.
 */
package com.cyrelia.common.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cyrelia.common.util.SqAtyRef;

/**
 * A question with a cancel and a sure button.
 */
public class TipDialog extends DialogFragment {

    /**
     * Exactly one of these methods is called per dialog. The dialog then dismisses itself, as
     * AlertDialog buttons do.
     */
    public interface TipButtonListener {
        void onSureButtonClick(DialogFragment dialog);

        void onCancel(DialogFragment dialog);
    }

    /**
     * Set only by showTipDialog.
     */
    private TipButtonListener mListener;

    public static void showTipDialog(Activity activity, String title, String text, String cancel, String sure,
                                     TipButtonListener listener) {
        TipDialog dialog = new TipDialog();
        Bundle args = new Bundle();
        // The order matters: onCreateDialog reads index 0 as the title, 1 as the text, 2 as the
        // cancel label and 3 as the sure label.
        args.putStringArray("texts", new String[]{title, text, cancel, sure});
        dialog.setArguments(args);
        dialog.mListener = listener;
        // Back presses and outside touches do not dismiss the dialog, so the listener always hears
        // from a button.
        dialog.setCancelable(false);
        SqAtyRef.showDialogFragment(activity, dialog, "TipDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] texts = getArguments().getStringArray("texts");
        return new AlertDialog.Builder(getActivity())
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setNegativeButton(texts[2], (d, which) -> mListener.onCancel(this))
                .setPositiveButton(texts[3], (d, which) -> mListener.onSureButtonClick(this))
                .create();
    }
}
