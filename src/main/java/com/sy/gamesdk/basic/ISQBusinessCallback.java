/*
 * Declares one callback for each outcome of an SDK operation. Successes pass a Bundle, a JSON
 * string or a response bean, while failures and cancels pass an integer code and a message.
 * SQGameCallback implements only the common subset and forwards each call to the game. The
 * rewarded-ad, app-review, product-details and user-info callbacks are left for subclasses.
 */
package com.sy.gamesdk.basic;

import android.os.Bundle;

import com.sy.gamesdk.basic.common.model.response.PerformFeatureFailBean;
import com.sy.gamesdk.basic.common.model.response.PerformFeatureSuccessBean;
import com.sy.gamesdk.basic.common.model.response.SQLoginBean;
import com.sy.gamesdk.basic.common.model.response.SQPayBean;

/**
 * Every result the SDK hands the game.
 */
public interface ISQBusinessCallback {
    void onInitSuccess(Bundle data);

    void onInitFail(int code, String errorMessage);

    void onLoginSuccess(SQLoginBean bean);

    void onLoginFail(int code, String errorMessage);

    void onPaySuccess(SQPayBean bean);

    void onPayFail(int code, String errorMessage);

    void onChangeAccountSuccess(SQLoginBean bean);

    void onChangeAccountFail(int code, String errorMessage);

    void onShareSuccess(Bundle data);

    void onShareCancel(int code, String errorMessage);

    void onShareFail(int code, String errorMessage);

    void onLogoutSuccess(Bundle data);

    void onLogoutFail(int code, String errorMessage);

    void onAgeAppropriateIconSuccess(String json);

    void onAgeAppropriateIconFail(int code, String errorMessage);

    void onExitConfirm(Bundle data);

    void onExitCancel(int code, String errorMessage);

    void onGetConfig(String json);

    void onPerformFeatureSuccess(PerformFeatureSuccessBean bean);

    /**
     * Unlike the other failures, a feature failure comes as one bean carrying its own type, code
     * and msg instead of separate arguments.
     */
    void onPerformFeatureFail(PerformFeatureFailBean bean);

    void onRewardedAdSuccess(Bundle data);

    void onRewardedAdFail(int code, String errorMessage);

    void onRewardedAdCancel(int code, String errorMessage);

    void onAppReviewSuccess(Bundle data);

    void onAppReviewFail(int code, String errorMessage);

    void onQueryProductDetailsSuccess(String productDetails);

    void onQueryProductDetailsFail(int code, String errorMessage);

    void onGetUserInfo(String json);
}
