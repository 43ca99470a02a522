/*
 * Wraps the two payment requests to the SDK's server. createOrder sends the game's order and gets
 * back the server's order id. verify sends a store-specific proof of purchase for that id, so
 * createOrder must succeed first. Both route the answer through answer: on success it maps the
 * JSON to the caller's type, and it turns the two kinds of failure into ERROR_SERVER or
 * ERROR_REQUEST carrying the message.
 */
package com.cyrelia.iap.base.http;

import android.content.Context;

import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.plugin.PluginManager;
import com.google.gson.JsonObject;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;

import java.util.function.Function;

/**
 * The server's part of a payment: creates the order that ties a store purchase to the game's
 * order, and verifies a store purchase against that order.
 */
public class CombineOrderHttpHelper {

    /** The server refused the request; its message is passed on. */
    public static final int ERROR_SERVER = 1005;
    /** The request got no answer. */
    public static final int ERROR_REQUEST = 1006;

    /**
     * Builds the store's proof of a purchase for the server; PluginManager makes one per store
     * name.
     */
    public interface VerifyTokenBuilder {
        /**
         * Gets the application context; the string it returns is sent as verify_token.
         */
        String buildVerifyToken(Context context, Iap.Purchase iapPurchase);
    }

    /** The server's answer. */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(int code, String msg);
    }

    private CombineOrderHttpHelper() {
    }

    /**
     * Creates the server's order for the current user, the game's order and its product.
     */
    public static void createOrder(SqPayBean bean, PayType type, Callback<CombineOrderId> callback) {
        // The game's order id goes as moid, and the rest of the bean is copied field by field,
        // sign included. The server's own id comes back under order_id in the JSON answer.
        SqRequest.of(UrlSqPlatform.PAY_ORDER_CREATE)
                .addParam("pay_type", type.desc)
                .addParam("moid", bean.getOrderId())
                .addParam("product_id", bean.getProductId())
                .addParam("product_name", bean.getProductName())
                .addParam("money", bean.getMoney())
                .addParam("currency", bean.getCurrencyName())
                .addParam("server_id", bean.getServerId())
                .addParam("role_id", bean.getRoleId())
                .addParam("role_name", bean.getRoleName())
                .addParam("extend", bean.getExtend())
                .addParam("time", bean.getTime())
                .addParam("sign", bean.getSign())
                .post(answer(callback, data -> new CombineOrderId(data.get("order_id").getAsString())), JsonObject.class);
    }

    /**
     * Verifies the store's purchase of the order on the server.
     */
    public static void verify(PayType type, CombineOrderId orderId, Iap.Purchase purchase, Callback<Void> callback) {
        // With no builder registered for the store name, token is empty and the request is still
        // sent. The verify answer carries no data, so its success value is always null.
        VerifyTokenBuilder builder = PluginManager.getInstance().getPlugin(VerifyTokenBuilder.class, type.desc);
        String token = builder != null ? builder.buildVerifyToken(SQContextWrapper.getApplicationContext(), purchase) : "";
        SqRequest.of(UrlSqPlatform.PAY_PURCHASE_VERIFY)
                .addParam("pay_type", type.desc)
                .addParam("order_id", orderId.value)
                .addParam("verify_token", token)
                .post(answer(callback, data -> null), JsonObject.class);
    }

    /**
     * Adapts the HTTP callback to Callback, and result picks the value out of the JSON. The
     * original state or status is only logged, and the caller always gets 1005 or 1006.
     */
    private static <T> SqHttpCallback<JsonObject> answer(Callback<T> callback, Function<JsonObject, T> result) {
        return new SqHttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // If the JSON has no order_id, data.get returns null and getAsString throws here,
                // before the callback runs.
                callback.onSuccess(result.apply(data));
            }

            @Override
            public void onSeverError(int state, String msg) {
                SqLogUtil.w("[Pay] server refused: " + state + ", " + msg);
                callback.onFail(ERROR_SERVER, msg);
            }

            @Override
            public void onRequestError(int status, String msg, VolleyError error) {
                SqLogUtil.w("[Pay] request failed: " + status + ", " + msg);
                callback.onFail(ERROR_REQUEST, msg);
            }
        };
    }
}
