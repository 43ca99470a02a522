/*
 * Drives Platform payment under Robolectric and checks SdkServer's orders map to see what each pay
 * call created on the server. setUp initialises and logs in, recording every platform callback as
 * "type/code" in results and keeping its data Bundle in last. pay and order then map a merchant
 * order id (moid) to the callback outcome and to the server order key. The second test hands a
 * purchase straight to the google Iap plugin's PurchasesUpdatedListener and reads the verification
 * result through the same callback.
 */
package com.cyrelia.platform37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.google.GoogleIapTest;
import com.cyrelia.plugin.PluginManager;
import com.game.host.SdkServer;
import com.sq.sdk.tool.util.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformPayTest {

    /**
     * Message the tests expect, with code 3, both from pay and from queryProductDetails when
     * billing cannot be reached.
     */
    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = SdkServer.get();
    /**
     * Callbacks are appended in arrival order; last holds the data Bundle of the newest one, so it
     * is only meaningful right after awaiting a new entry.
     */
    private final List<String> results = new ArrayList<>();
    private Bundle last;
    private Activity activity;

    @Before
    public void setUp() {
        SQContextWrapper.setApplicationContext(app);
        SpUtils.getInstance().setContext(app);
        UserInfoManager.getInstance().logout();
        // Both flags are set on the shared SdkServer before init, so the init exchange already
        // sees them.
        server.userProtocolDisable = true;
        server.needResignPrivacy = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is installed once per test; init success is awaited as 0/0 and login
        // success as 1/0, so every test starts logged in.
        Platform.getInstance().init(activity, "key", (type, code, data) -> {
            results.add(type + "/" + code);
            last = data;
        });
        SdkServer.await(() -> results.contains("0/0"));
        Platform.getInstance().login();
        SdkServer.await(() -> results.contains("1/0"));
    }

    /**
     * Returns the newest callback as type/code plus its error message; string concatenation turns
     * a missing message into null, so a clean result reads "2/0 null". Any new callback ends the
     * wait, because it waits on the list size rather than a value.
     */
    private String pay(String moid) {
        int before = results.size();
        Platform.getInstance().pay(new SqPayBean().setOrderId(moid).setProductId("gem").setMoney("1.99").setRoleId(7));
        SdkServer.await(() -> results.size() > before);
        return results.get(results.size() - 1) + " " + last.getString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE);
    }

    /**
     * Scans all server orders for one whose JSON field moid matches and returns its key; returns
     * null when pay created none.
     */
    private String order(String moid) {
        for (Map.Entry<String, JSONObject> order : server.orders.entrySet()) {
            if (moid.equals(order.getValue().optString("moid"))) {
                return order.getKey();
            }
        }
        return null;
    }

    @Test
    public void payCreatesTheOrderThenBillingIsUnavailable() {
        // Read here because the logout near the end clears the current user.
        String uid = UserInfoManager.getInstance().getCurrentUser().uid;
        // Billing is unavailable, yet the server order already exists with the user's uid and
        // product, so order creation comes before the billing step.
        assertEquals("2/3 " + UNAVAILABLE, pay("m-1"));
        JSONObject order = server.orders.get(order("m-1"));
        assertEquals(uid + " gem", order.optString("uid") + " " + order.optString("product_id"));

        List<String> query = new ArrayList<>();
        Platform.getInstance().queryProductDetails(List.of("gem"), new SqSimpleCallback<>() {
            @Override
            public void onFailed(int code, String msg) {
                query.add(code + " " + msg);
            }
        });
        SdkServer.await(() -> !query.isEmpty());
        assertEquals("3 " + UNAVAILABLE, query.get(0));

        // Logged out, pay fails with PAY_NOT_LOGGED_IN and the server order count is unchanged, so
        // no order is created.
        UserInfoManager.getInstance().logout();
        int orders = server.orders.size();
        assertEquals("2/" + Platform.PAY_NOT_LOGGED_IN + " not logged in", pay("m-2"));
        assertEquals(orders, server.orders.size());
    }

    @Test
    public void paidPurchaseIsVerifiedOnceThenConsumed() throws Exception {
        Iap iap = PluginManager.getInstance().getPlugin(Iap.class, "google");
        // Both passes use purchase token paid-1: the first is verified and returns 2/0 with no
        // message, and the server refuses the second as already verified.
        for (String expected : new String[]{"2/0 null", "2/" + CombineOrderHttpHelper.ERROR_SERVER + " purchase already verified"}) {
            // moid is built from the callback count so it stays unique; setUp leaves two entries,
            // so the first pass uses m-2.
            String moid = "m-" + results.size();
            pay(moid);
            CombineOrderId orderId = new CombineOrderId(order(moid));
            // purchaseCallback ties the Iap result to the platform order and the moid, which comes
            // back under dext.
            iap.purchase(activity, GoogleIapTest.product("gem", 1990000L), orderId,
                    Platform.getInstance().purchaseCallback(iap, orderId, moid));
            // The update goes straight into the plugin's PurchasesUpdatedListener, the entry point
            // the billing client itself calls.
            int before = results.size();
            ((PurchasesUpdatedListener) iap).onPurchasesUpdated(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.OK).build(), List.of(GoogleIapTest.purchase("gem", "paid-1", 0)));
            SdkServer.await(() -> results.size() > before);
            // Reads the first callback after the update, not the newest.
            assertEquals(expected, results.get(before) + " " + last.getString(BundleConstants.KeyBundle.KEY_PLATFORM_ERROR_MESSAGE));
            if (expected.startsWith("2/0")) {
                // Only on success: dext echoes the moid, the server order stores the purchase
                // token, and a log line naming purchaseId=paid-1 must then appear.
                assertEquals(moid, last.getString("dext"));
                assertEquals("paid-1", server.orders.get(orderId.value).optString("purchase_token"));
                SdkServer.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("消耗商品失败, purchaseId=paid-1")));
            }
        }
    }
}
