/*
 * Adds to the common SDK calls the overseas operations, each taking one JSON text, and the
 * game-progress markers the game reports as it starts up. It also declares the activity lifecycle
 * hooks that SQUnityPlayerActivity forwards after calling super.
 */
package com.sy.gamesdk.basic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.sy.gamesdk.basic.common.ISQCommonLogic;

/**
 * The SDK the game holds: the common calls, the overseas ones and the activity's lifecycle.
 */
public interface ISQBusinessSDK extends ISQCommonLogic {
    void manageAccount(String json);

    void openCustomerService(String json);

    void showRewardedAd(String json);

    void reportCustomEvent(String json);

    void showGameHallHome(String json);

    void showGameHallBanner(String json);

    void showGameHallBoard(String json);

    /**
     * This is the only JSON call here that returns a value (a boolean); the others return nothing.
     */
    boolean setSDKLanguage(String json);

    void startAppReview(String json);

    void gameInitStart(String json);

    void gameInitSuccess(String json);

    void gameSplashScreenStart(String json);

    void gameSplashScreenSuccess(String json);

    void gameHotfixStart(String json);

    void gameHotfixSuccess(String json);

    void gameServerPageSuccess(String json);

    void gameRolePageSuccess(String json);

    void roleLogout(String json);

    void completeTutorial(String json);

    String getUserInfo();

    void queryProductDetails(String json);

    /**
     * The activity passes the returned context to super.attachBaseContext, so an implementation
     * can wrap the base context. It runs before the activity has a context of its own.
     */
    Context attachBaseContext(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onRestart();

    void onBackPressed();

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);
}
