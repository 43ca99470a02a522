/*
 * Base activity for a Unity game. A subclass supplies the SDK through createSQCommonSdk, and
 * getSQCommonSdk creates it on first use and keeps it in one field. The SDK is first needed in
 * attachBaseContext, before onCreate, so it must be creatable before the activity's context is
 * attached. Each lifecycle override calls super first and then forwards the same arguments to the
 * SDK; onBackPressed is the exception and skips super.
 */
package com.sy.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.sy.gamesdk.basic.ISQBusinessSDK;

/**
 * The Unity host activity: makes the game's SDK once, exposes it to Unity, and forwards it the
 * activity's lifecycle calls.
 */
public abstract class SQUnityPlayerActivity extends Activity {

    /**
     * Null until the first getSQCommonSdk call and never reset, so one activity keeps one SDK.
     */
    private ISQBusinessSDK mSQCommonSdk;

    public abstract int getSDKType();

    public abstract ISQBusinessSDK createSQCommonSdk();

    /**
     * The SDK, made on first use; Unity calls the game SDK through it.
     */
    public ISQBusinessSDK getSQCommonSdk() {
        if (mSQCommonSdk == null) {
            mSQCommonSdk = createSQCommonSdk();
        }
        return mSQCommonSdk;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The SDK may return a wrapped context, which then becomes this activity's base context.
        super.attachBaseContext(getSQCommonSdk().attachBaseContext(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSQCommonSdk().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getSQCommonSdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getSQCommonSdk().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getSQCommonSdk().onRestart();
    }

    /**
     * Back goes to the SDK, which closes its own top dialog; the game keeps its activity.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never finishes the activity.
        getSQCommonSdk().onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getSQCommonSdk().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getSQCommonSdk().onConfigurationChanged(newConfig);
    }
}
