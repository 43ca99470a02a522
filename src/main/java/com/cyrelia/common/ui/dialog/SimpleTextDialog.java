/*
 * Keeps the title and text in the fragment arguments, so a dialog that the framework recreates
 * shows the same strings.
 */
package com.cyrelia.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A title and a text with an OK button.
 */
public class SimpleTextDialog extends DialogFragment {

    public static SimpleTextDialog newInstance(String title, String text) {
        SimpleTextDialog dialog = new SimpleTextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener but still dismisses the dialog, as AlertDialog buttons do
        // by default.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("text"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
