/*
 * Stores the application as the SDK's context and registers SqAtyRef's instance for activity
 * lifecycle callbacks. Because this runs in onCreate, both happen before any activity is created.
 */
package com.sy.sdk;

import android.app.Application;

import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.common.util.SqAtyRef;

/**
 * The game's application class: hands the SDK the application context and the current activity.
 */
public class SQSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SQContextWrapper.setApplicationContext(this);
        registerActivityLifecycleCallbacks(SqAtyRef.getInstance());
    }
}
