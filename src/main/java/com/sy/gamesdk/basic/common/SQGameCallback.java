/*
 * Implements the common half of ISQBusinessCallback by naming one game method per outcome and
 * passing a JSON text to the injected handler. Bundles go through bundleToJson, beans through
 * toString (which is their Gson JSON), and plain JSON strings pass through unchanged. Failures and
 * cancels share fail, so the game always sees the same {"code","message"} shape. The class stays
 * abstract because the remaining callbacks are left to a subclass, which can send them the same
 * way through invokeGameMethod.
 */
package com.sy.gamesdk.basic.common;

import android.os.Bundle;

import com.sy.gamesdk.basic.ISQBusinessCallback;
import com.sy.gamesdk.basic.SQSDKUtils;
import com.sy.gamesdk.basic.common.model.response.PerformFeatureFailBean;
import com.sy.gamesdk.basic.common.model.response.PerformFeatureSuccessBean;
import com.sy.gamesdk.basic.common.model.response.SQLoginBean;
import com.sy.gamesdk.basic.common.model.response.SQPayBean;

/**
 * Sends each common result to the game as Call&lt;Name&gt; with JSON: successes as their data,
 * failures and cancels as {"code", "message"}.
 */
public abstract class SQGameCallback implements ISQBusinessCallback {

    /**
     * Set once in the constructor. A null handler is not checked and only throws when the first
     * result is sent.
     */
    private final IGameInvokeHandler mInvokeHandler;

    public SQGameCallback(IGameInvokeHandler invokeHandler) {
        mInvokeHandler = invokeHandler;
    }

    /**
     * Protected so that subclasses route their own callbacks through the same handler.
     */
    protected void invokeGameMethod(String methodName, String json) {
        mInvokeHandler.invokeGameMethod(methodName, json);
    }

    private void fail(String methodName, int code, String errorMessage) {
        // For example, fail("CallPayFail", 3, "cancelled") sends {"code":3,"message":"cancelled"}
        // to CallPayFail.
        invokeGameMethod(methodName, SQSDKUtils.generateFailJson(code, errorMessage));
    }

    @Override
    public void onInitSuccess(Bundle data) {
        invokeGameMethod("CallInitSuccess", SQSDKUtils.bundleToJson(data));
    }

    @Override
    public void onInitFail(int code, String errorMessage) {
        fail("CallInitFail", code, errorMessage);
    }

    @Override
    public void onLoginSuccess(SQLoginBean bean) {
        // A bean with both fields set gives {"token":"t","userId":"42"}. A null bean throws here.
        invokeGameMethod("CallLoginSuccess", bean.toString());
    }

    @Override
    public void onLoginFail(int code, String errorMessage) {
        fail("CallLoginFail", code, errorMessage);
    }

    @Override
    public void onPaySuccess(SQPayBean bean) {
        invokeGameMethod("CallPaySuccess", bean.toString());
    }

    @Override
    public void onPayFail(int code, String errorMessage) {
        fail("CallPayFail", code, errorMessage);
    }

    @Override
    public void onChangeAccountSuccess(SQLoginBean bean) {
        invokeGameMethod("CallChangeAccountSuccess", bean.toString());
    }

    @Override
    public void onChangeAccountFail(int code, String errorMessage) {
        fail("CallChangeAccountFail", code, errorMessage);
    }

    @Override
    public void onShareSuccess(Bundle data) {
        invokeGameMethod("CallShareSuccess", SQSDKUtils.bundleToJson(data));
    }

    @Override
    public void onShareCancel(int code, String errorMessage) {
        // A cancel uses the failure shape, so the game tells it apart from a failure only by the
        // method name.
        fail("CallShareCancel", code, errorMessage);
    }

    @Override
    public void onShareFail(int code, String errorMessage) {
        fail("CallShareFail", code, errorMessage);
    }

    @Override
    public void onLogoutSuccess(Bundle data) {
        invokeGameMethod("CallLogoutSuccess", SQSDKUtils.bundleToJson(data));
    }

    @Override
    public void onLogoutFail(int code, String errorMessage) {
        fail("CallLogoutFail", code, errorMessage);
    }

    @Override
    public void onAgeAppropriateIconSuccess(String json) {
        invokeGameMethod("CallAgeAppropriateIconSuccess", json);
    }

    @Override
    public void onAgeAppropriateIconFail(int code, String errorMessage) {
        fail("CallAgeAppropriateIconFail", code, errorMessage);
    }

    @Override
    public void onExitConfirm(Bundle data) {
        invokeGameMethod("CallExitConfirm", SQSDKUtils.bundleToJson(data));
    }

    @Override
    public void onExitCancel(int code, String errorMessage) {
        fail("CallExitCancel", code, errorMessage);
    }

    @Override
    public void onGetConfig(String json) {
        // The config text is passed on untouched, with no check that it is JSON.
        invokeGameMethod("CallGetConfig", json);
    }

    @Override
    public void onPerformFeatureSuccess(PerformFeatureSuccessBean bean) {
        invokeGameMethod("CallPerformFeatureSuccess", bean.toString());
    }

    @Override
    public void onPerformFeatureFail(PerformFeatureFailBean bean) {
        // The bean's own type, code and msg become the JSON, not the code/message shape that fail
        // builds.
        invokeGameMethod("CallPerformFeatureFail", bean.toString());
    }
}
