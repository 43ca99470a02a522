/*
 * Shows toasts, either short ones on the stored application context or ones on a given context
 * with a duration and optional centring.
 */
package com.cyrelia.common.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.cyrelia.common.util.SQContextWrapper;

/**
 * The SDK's short message.
 */
public class ToastView {

    private ToastView() {
    }

    public static void show(String text) {
        // Uses the context stored in SQContextWrapper, so that context must have been set before
        // this is called.
        Toast.makeText(SQContextWrapper.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message for about duration ms (the long toast past 2 s), centred when asked.
     */
    public static void show(Context context, String text, int duration, boolean center) {
        // Toast offers only two lengths. For example, 3000 gives LENGTH_LONG, while 2000 or 500
        // gives LENGTH_SHORT.
        Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
