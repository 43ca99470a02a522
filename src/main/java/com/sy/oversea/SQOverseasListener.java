/*
 * Turns platform SDK callbacks into calls on one ISQBusinessCallback supplied at construction.
 * onResult handles the generic results: it chooses the business method from the result type and
 * code, and it builds login and pay beans from bundle keys. Three callback fields cover the
 * age-appropriate icon, product detail queries and the exit dialog. The handlers share mCallback
 * and, apart from the exit callback, drop events silently when it is null.
 */
package com.sy.oversea;

import android.os.Bundle;

import com.sy.gamesdk.basic.ISQBusinessCallback;
import com.sy.gamesdk.basic.common.model.response.SQAgeAppropriateBean;
import com.sy.gamesdk.basic.common.model.response.SQLoginBean;
import com.sy.gamesdk.basic.common.model.response.SQPayBean;
import com.sy.gamesdk.basic.common.model.response.SQProductDetails;
import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.platform37.ExitCallback;
import com.cyrelia.platform37.SqSimpleCallback;
import com.cyrelia.platform37.pay.SqProductDetail;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SQOverseasListener extends SqSimpleCallback<Object> implements SqResultListener {
    /**
     * Set once in the constructor and read by every handler. It may be null, and the null checks
     * then treat it as having no listener.
     */
    private final ISQBusinessCallback mCallback;


    public SQOverseasListener(ISQBusinessCallback callback) {
        this.mCallback = callback;
    }

    final SqSimpleCallback<Bundle> mAgeAppropriateCallback = new SqSimpleCallback<Bundle>() {
        @Override
        public void onSuccess(Bundle data) {
            if (null == mCallback) return;
            SQAgeAppropriateBean bean = new SQAgeAppropriateBean();
            // The icon URL is read from the bundle key AGE_APPROPRIATE_ICON and delivered as the
            // bean's string form, not as a bundle.
            bean.iconUrl = data.getString("AGE_APPROPRIATE_ICON");
            mCallback.onAgeAppropriateIconSuccess(bean.toString());
        }

        @Override
        public void onFailed(int code, String errorMessage) {
            if (null == mCallback) return;
            mCallback.onAgeAppropriateIconFail(code, errorMessage);
        }
    };

    final SqSimpleCallback<Map<String, SqProductDetail>> mQueryProductDetailsCallback = new SqSimpleCallback<Map<String, SqProductDetail>>() {
        @Override
        public void onSuccess(Map<String, SqProductDetail> data) {
            if (null == mCallback) return;
            JSONObject jsonObject = new JSONObject();
            // Builds one JSON object keyed by product id, such as {"p1": {...}, "p2": {...}}. Null
            // entries are skipped, and an empty map sends "{}".
            for (String productId : data.keySet()) {
                SqProductDetail productDetail = data.get(productId);
                if (null == productDetail) continue;
                SQProductDetails details = new SQProductDetails();
                details.productId = productDetail.productId;
                details.name = productDetail.name;
                details.desc = productDetail.desc;
                // The numeric price and priceStr are copied into separate fields.
                details.priceNumber = productDetail.price;
                details.priceStr = productDetail.priceStr;
                details.currency = productDetail.currency;
                try {
                    // The bean's toString output is parsed back into a JSONObject so it can be
                    // nested. If that parse fails, only this product is left out and the rest are
                    // still sent.
                    jsonObject.putOpt(productId, new JSONObject(details.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mCallback.onQueryProductDetailsSuccess(jsonObject.toString());
        }

        @Override
        public void onFailed(int code, String errorMessage) {
            if (null == mCallback) return;
            mCallback.onQueryProductDetailsFail(code, errorMessage);
        }
    };

    /**
     * Neither handler checks mCallback, so the exit dialog assumes a non-null business callback.
     * Cancel is reported with code 0 and an empty message.
     */
    final ExitCallback mExitCallback = new ExitCallback() {
        @Override
        public void onExit(Bundle data) {
            mCallback.onExitConfirm(data);
        }

        @Override
        public void onCancel() {
            mCallback.onExitCancel(0, "");
        }
    };


    @Override
    public void onResult(int type, int code, Bundle data) {
        if (null == mCallback) return;
        // A missing bundle is replaced with an empty one so the getString lookups below run
        // without a null check, and errorMessage falls back to an empty string.
        if (data == null) data = new Bundle();
        String errorMessage = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE, "");
        // type: 0 初始化, 1 登录, 2 支付, 3 切换账号, 4 分享, 5 登出, 6 激励广告, 7 应用评价
        // code: 0 成功, 1000 取消
        switch (type) {
            // A type outside the listed ones matches no case, so that result is ignored.
            case 0:
                if (code == 0) {
                    mCallback.onInitSuccess(data);
                } else {
                    mCallback.onInitFail(code, errorMessage);
                }
                break;
            case 1:
                if (code == 0) {
                    // Login and account switch (type 3) build the same bean from the platform
                    // token and user id keys; only the business method they call differs.
                    SQLoginBean bean = new SQLoginBean();
                    bean.token = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN);
                    bean.userId = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID);
                    mCallback.onLoginSuccess(bean);
                } else {
                    mCallback.onLoginFail(code, errorMessage);
                }
                break;
            case 2:
                if (code == 0) {
                    SQPayBean bean = new SQPayBean();
                    // moid is taken from the "dext" bundle key, and nothing else from the pay
                    // bundle is forwarded.
                    bean.moid = data.getString("dext");
                    mCallback.onPaySuccess(bean);
                } else {
                    mCallback.onPayFail(code, errorMessage);
                }
                break;
            case 3:
                if (code == 0) {
                    SQLoginBean bean = new SQLoginBean();
                    bean.token = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN);
                    bean.userId = data.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID);
                    mCallback.onChangeAccountSuccess(bean);
                } else {
                    mCallback.onChangeAccountFail(code, errorMessage);
                }
                break;
            case 4:
                // Share and rewarded ads treat code 1000 as a cancel. For init, login, pay,
                // account switch, logout and review results, 1000 counts as a plain failure.
                if (code == 0) {
                    mCallback.onShareSuccess(data);
                } else if (code == 1000) {
                    mCallback.onShareCancel(code, errorMessage);
                } else {
                    mCallback.onShareFail(code, errorMessage);
                }
                break;
            case 5:
                if (code == 0) {
                    mCallback.onLogoutSuccess(data);
                } else {
                    mCallback.onLogoutFail(code, errorMessage);
                }
                break;
            case 6:
                if (code == 0) {
                    mCallback.onRewardedAdSuccess(data);
                } else if (code == 1000) {
                    mCallback.onRewardedAdCancel(code, errorMessage);
                } else {
                    mCallback.onRewardedAdFail(code, errorMessage);
                }
                break;
            case 7:
                if (code == 0) {
                    mCallback.onAppReviewSuccess(data);
                } else {
                    mCallback.onAppReviewFail(code, errorMessage);
                }
                break;
        }
    }
}
