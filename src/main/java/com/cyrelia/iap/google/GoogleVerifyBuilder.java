/*
 * Builds the verification token for a Google purchase as a JSON string. It carries the app package
 * name, the first product id, the purchase token, env 1, the original purchase JSON and its
 * signature.
 */
package com.cyrelia.iap.google;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.http.CombineOrderHttpHelper;

import org.json.JSONObject;

class GoogleVerifyBuilder implements CombineOrderHttpHelper.VerifyTokenBuilder {

    @Override
    public String buildVerifyToken(Context context, Iap.Purchase iapPurchase) {
        Object sdkPurchaseObject = iapPurchase.sdkPurchaseObject();
        // Only library Purchase objects produce a token; any other purchase gives an empty string.
        if (sdkPurchaseObject instanceof Purchase) {
            return getVerifyParam(context, (Purchase) sdkPurchaseObject);
        }
        return "";
    }

    private String getVerifyParam(Context context, Purchase purchase) {
        try {
            JSONObject object = new JSONObject();
            object.put("packageName", context.getPackageName());
            // productId is left out when the purchase lists no skus.
            if (!purchase.getSkus().isEmpty()) {
                object.put("productId", purchase.getSkus().get(0));
            }
            object.put("token", purchase.getPurchaseToken());
            object.put("env", 1);
            object.put("purchaseData", purchase.getOriginalJson());
            object.put("dataSignature", purchase.getSignature());

            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
