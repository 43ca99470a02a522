/*
 * Installs MultiDex on the incoming context before the SDK's application base class attaches to
 * it.
 */
package com.game;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.sy.sdk.SQSDKApplication;

public class GameApplication extends SQSDKApplication {
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
