/*
 * Reports each finished platform action to the game through one call carrying its type, result
 * code and bundle.
 */
package com.cyrelia.common.api;

import android.os.Bundle;

/**
 * The platform's answers to the game. type: 0 init, 1 login, 2 pay, 3 change account, 4 share,
 * 5 logout, 6 rewarded ad, 7 app review; code: 0 success, 1000 cancel, else the failure's code.
 */
public interface SqResultListener {
    void onResult(int type, int code, Bundle data);
}
