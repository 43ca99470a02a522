/*
 * Exercises GoogleIap's purchase flow and GoogleVerifyBuilder without the Play store. Products and
 * purchases are built from JSON in the shape the billing library parses, and results are fed
 * straight into onPurchasesUpdated as the billing client would deliver them. The callback appends
 * each outcome to told as a string, so one assertion checks both which outcomes reached the caller
 * and their order. setUp sets the contexts and initializes the IAP with an empty init callback
 * before each test.
 */
package com.cyrelia.iap.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.base.Iap;
import com.sq.sdk.tool.util.SpUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GoogleIap iap = new GoogleIap();
    private Activity activity;
    private final List<String> told = new ArrayList<>();
    /**
     * Writes "paid <sku>", with " of <product id>" added only when the GooglePurchase still
     * carries the product that was being bought.
     */
    private final Iap.PurchaseCallback callback = new Iap.PurchaseCallback() {
        @Override
        public void onSuccess(String message, Iap.Purchase purchase) {
            ProductDetails product = ((GoogleIap.GooglePurchase) purchase).getProduct();
            told.add("paid " + purchase.sku() + (product != null ? " of " + product.getProductId() : ""));
        }

        @Override
        public void onFail(String message, int code, String detail) {
            told.add("fail " + code);
        }

        @Override
        public void onCancel(String message) {
            told.add("cancel");
        }
    };

    /** A store product; without a price it has no one-time offer. */
    public static Iap.Product product(String sku, Long micros) throws Exception {
        // Example: micros 1990000 gives the formattedPrice "$1.99". With null micros the offer
        // block is left out entirely.
        JSONObject json = new JSONObject().put("productId", sku).put("type", "inapp").put("title", sku);
        if (micros != null) {
            json.put("oneTimePurchaseOfferDetails", new JSONObject().put("priceAmountMicros", micros)
                    .put("priceCurrencyCode", "USD").put("formattedPrice", "$" + micros / 1e6));
        }
        // The ProductDetails constructor that takes the JSON string is not public, so it is
        // reached by reflection.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return new GoogleIap.GoogleProduct(constructor.newInstance(json.toString()));
    }

    /** A purchase as Google Play hands it over; JSON purchase state 0 is purchased, 4 pending. */
    public static Purchase purchase(String sku, String token, int state) throws Exception {
        // The orderId "GPA." + token and the signature "sig-" + token tie each field back to the
        // token, which the verify-token assertion relies on.
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.game")
                .put("productId", sku).put("purchaseToken", token).put("purchaseState", state).toString(), "sig-" + token);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    /**
     * Starts a purchase of "gem" at 1990000 micros, then immediately delivers a result with the
     * given code. With no purchases it passes a null list rather than an empty one.
     */
    private void buyThen(int code, Purchase... update) throws Exception {
        iap.purchase(activity, product("gem", 1990000L), null, callback);
        iap.onPurchasesUpdated(result(code), update.length > 0 ? List.of(update) : null);
    }

    @Before
    public void setUp() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        iap.init(app, new Iap.InitCallback() {
            @Override
            public void onSuccess(String name) {
            }

            @Override
            public void onFail(String name, int code, String message) {
            }
        });
    }

    @Test
    public void purchaseUpdatesReachTheCallbackOnce() throws Exception {
        // The update lists "other" and "gem"; only the gem purchase is reported, giving "paid gem
        // of gem". The pending t2 (state 4) reports nothing. The later purchased t2 update gives
        // "paid gem" without a product, and the identical repeat adds nothing.
        buyThen(BillingResponseCode.OK, purchase("other", "t0", 0), purchase("gem", "t1", 0));
        buyThen(BillingResponseCode.OK, purchase("gem", "t2", 4));
        iap.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("gem", "t2", 0)));
        iap.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase("gem", "t2", 0)));
        // USER_CANCELED gives "cancel" and ERROR gives "fail <code>". An OK result with a null
        // purchase list is reported as a failure that carries the OK code.
        buyThen(BillingResponseCode.USER_CANCELED);
        buyThen(BillingResponseCode.ERROR);
        buyThen(BillingResponseCode.OK);
        // the failed launches' own updates find no callback left
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("paid gem of gem", "paid gem", "cancel", "fail " + BillingResponseCode.ERROR,
                "fail " + BillingResponseCode.OK), told);
    }

    @Test
    public void verifyTokenAndPrice() throws Exception {
        Purchase paid = purchase("gem", "t1", 0);
        // The token is JSON whose fields are joined by spaces and compared in one assert. env is
        // expected to be 1 here.
        JSONObject token = new JSONObject(new GoogleVerifyBuilder().buildVerifyToken(app, new GoogleIap.GooglePurchase(paid)));
        assertEquals("com.game gem t1 1 " + paid.getOriginalJson() + " sig-t1", token.getString("packageName") + " "
                + token.getString("productId") + " " + token.getString("token") + " " + token.getInt("env") + " "
                + token.getString("purchaseData") + " " + token.getString("dataSignature"));
        // A proxy that implements Iap.Purchase but is not a GooglePurchase makes buildVerifyToken
        // return an empty string.
        Iap.Purchase other = (Iap.Purchase) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Iap.Purchase.class}, (proxy, method, args) -> "not a Google purchase");
        assertEquals("", new GoogleVerifyBuilder().buildVerifyToken(app, other));

        // price() is micros divided by 1,000,000 with four decimals, so 1990000 gives "1.9900". A
        // product without a one-time offer gives "-1".
        assertEquals("1.9900", product("gem", 1990000L).price());
        assertEquals("-1", product("gem", null).price());
    }
}
