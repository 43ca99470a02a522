package com.cyrelia.common.ui.widget;

import android.widget.Toast;

import com.cyrelia.common.util.SQContextWrapper;

/**
 * The SDK's short message.
 */
public class ToastView {

    private ToastView() {
    }

    public static void show(String text) {
        Toast.makeText(SQContextWrapper.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
