/*
 * Relays SDK results for rewarded ads, app review, product detail queries and user info to the
 * game through the inherited invokeGameMethod, pairing each event with a fixed game-side method
 * name. Success events carry the bundle converted by SQSDKUtils.bundleToJson, failure and cancel
 * events carry SQSDKUtils.generateFailJson built from the code and message, and string results
 * pass through unchanged.
 */
package com.sy.oversea;

import android.os.Bundle;

import com.sy.gamesdk.basic.SQSDKUtils;
import com.sy.gamesdk.basic.common.IGameInvokeHandler;
import com.sy.gamesdk.basic.common.SQGameCallback;

public class SQOverseasCallback extends SQGameCallback {
    public SQOverseasCallback(IGameInvokeHandler invokeHandler) {
        super(invokeHandler);
    }

    @Override
    public void onRewardedAdSuccess(Bundle bundle) {
        invokeGameMethod("CallRewardedAdSuccess", SQSDKUtils.bundleToJson(bundle));
    }

    @Override
    public void onRewardedAdFail(int code, String errorMessage) {
        // Cancel and fail send the same payload shape, so only the target method name tells the
        // game which one happened.
        invokeGameMethod("CallRewardedAdFail", SQSDKUtils.generateFailJson(code, errorMessage));
    }

    @Override
    public void onRewardedAdCancel(int code, String errorMessage) {
        invokeGameMethod("CallRewardedAdCancel", SQSDKUtils.generateFailJson(code, errorMessage));
    }

    @Override
    public void onAppReviewSuccess(Bundle bundle) {
        invokeGameMethod("CallAppReviewSuccess", SQSDKUtils.bundleToJson(bundle));
    }

    @Override
    public void onAppReviewFail(int code, String errorMessage) {
        invokeGameMethod("CallAppReviewFail", SQSDKUtils.generateFailJson(code, errorMessage));
    }

    @Override
    public void onQueryProductDetailsSuccess(String productDetails) {
        invokeGameMethod("CallQueryProductDetailsSuccess", productDetails);
    }

    @Override
    public void onQueryProductDetailsFail(int code, String errorMessage) {
        invokeGameMethod("CallQueryProductDetailsFail", SQSDKUtils.generateFailJson(code, errorMessage));
    }

    @Override
    public void onGetUserInfo(String json) {
        invokeGameMethod("CallGetUserInfo", json);
    }
}
