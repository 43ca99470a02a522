/*
 * Platform.showExitDialog sends onExit an empty bundle.
 */
package com.cyrelia.platform37;

import android.os.Bundle;

/**
 * The user's answer to the exit dialog.
 */
public interface ExitCallback {
    void onExit(Bundle data);

    void onCancel();
}
