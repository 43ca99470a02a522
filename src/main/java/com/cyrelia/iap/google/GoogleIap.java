/*
 * Connects the Google Play Billing client to the shared Iap interface for one-time (INAPP)
 * products. init builds a single BillingClient and starts its connection, holding InitCallbacks in
 * a set until setup reports. The purchase and product-detail queries pass their results on as
 * GooglePurchase and GoogleProduct wrappers. purchase caches the paying product and its callback,
 * and the billing library later reports the outcome to onPurchasesUpdated, which matches each
 * purchase against that cache. A purchase that comes back not yet PURCHASED has its callback
 * parked by product id, so a later PURCHASED update for that product can still reach it. consume
 * then finishes a purchase by its token, so callers go init, then query or purchase, then consume.
 */
package com.cyrelia.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;
import com.cyrelia.iap.base.report.PayReporter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GoogleIap implements Iap, PurchasesUpdatedListener {

    private static final String TAG = "【IAP】";

    /**
     * Built by the first init and reused after that; it stays null until then, which is why
     * isReady checks for null first.
     */
    private BillingClient mBillingClient;

    /**
     * 初始化回调们 注意删除 (main)
     */
    private final Set<InitCallback> mInitCallbacks = new HashSet<>();

    /**
     * 支付完毕但未到账的商品回调, key 为商品Id (main / wrap)
     */
    private final Map<String, PurchaseCallback> mPurchaseCallbackMap = new HashMap<>();

    /**
     * 连接状态回调监听器，在 init 中创建赋值 (main)
     */
    private BillingClientStateListener mBillingClientStateListener;

    /**
     * 缓存当前正在支付的商品详情 (main / wrap)
     */
    private ProductDetails mPayingProduct;

    /**
     * 缓存当前正在支付的商品的回调 (main / wrap)
     */
    private PurchaseCallback mPayingPurchaseCallback;

    /**
     * Builds the client and its setup listener only while mBillingClient is null, so repeated init
     * calls share one client, but every call still queues its callback and calls startConnection
     * again.
     */
    @Override
    public void init(Context context, InitCallback callback) {
        SqLogUtil.d(TAG + name() + "初始化");

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection()
                    .build();
            // One listener serves every startConnection call, so each setup result answers all
            // callbacks queued so far.
            mBillingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Locks on the same set as the add in init, so the set is not changed by
                    // another thread while it is iterated here.
                    synchronized (mInitCallbacks) {
                        Iterator<InitCallback> iterator = mInitCallbacks.iterator();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SqLogUtil.i(TAG + name() + "初始化成功");
                            while (iterator.hasNext()) {
                                iterator.next().onSuccess(name());
                                // Each callback is removed once answered, so it gets exactly one
                                // result and the set is empty for the next init.
                                iterator.remove();
                            }
                        } else {
                            SqLogUtil.e(TAG + name() + "初始化失败, "
                                    + billingResult.getResponseCode() + ", "
                                    + billingResult.getDebugMessage());
                            while (iterator.hasNext()) {
                                iterator.next().onFail(name(), billingResult.getResponseCode(),
                                        billingResult.getDebugMessage());
                                iterator.remove();
                            }
                        }
                    }
                }

                // Left empty: a disconnect is not passed to any callback.
                @Override
                public void onBillingServiceDisconnected() {
                }
            };
        }
        // Queued before startConnection so the setup result can find this callback.
        synchronized (mInitCallbacks) {
            mInitCallbacks.add(callback);
        }
        mBillingClient.startConnection(mBillingClientStateListener);
    }

    @Override
    public boolean isReady() {
        // False before the first init, otherwise whatever state the client reports.
        return mBillingClient != null && mBillingClient.isReady();
    }

    @Override
    public void queryPurchases(QueryPurchasesCallback callback) {
        SqLogUtil.d(TAG + name() + "查询已购买商品");
        // Asks only for INAPP purchases, so subscriptions never show up in the result.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SqLogUtil.i(TAG + name() + "查询已购买商品结果: " + purchases);

                        List<Purchase> list = new ArrayList<>();
                        // Null entries are skipped. Every other purchase is returned, whatever its
                        // state.
                        for (com.android.billingclient.api.Purchase purchase : purchases) {
                            if (purchase != null) {
                                list.add(new GooglePurchase(purchase));

                                // A purchase that is not PURCHASED (for example a pending one) is
                                // still in the list, with consumable() false, and is also
                                // reported.
                                if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                                    PayReporter.reportPurchaseSpecialState(type(), purchase.getOriginalJson());
                                }
                            }
                        }
                        callback.onSuccess(name(), list);
                    } else {
                        SqLogUtil.e(TAG + name() + "查询已购买商品失败, "
                                + billingResult.getResponseCode() + ", "
                                + billingResult.getDebugMessage());
                        // A failed query is logged to the exception tracker before the callback
                        // hears of it.
                        BuglessAction.reportCatchException(new GoogleBugless.QueryPurchaseError(),
                                "查询已购买商品", "resCode=" + billingResult.getResponseCode(),
                                BuglessActionType.DEV_CATCH);
                        callback.onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });
    }

    @Override
    public void getProductDetail(String sku, ProductDetailCallback callback) {
        SqLogUtil.d(TAG + name() + "查询商品详情, sku=" + sku);

        // A single-product request: the one sku as an INAPP product.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SqLogUtil.d(TAG + name() + "获取商品列表成功, sku=" + sku);

                GoogleProduct target = null;
                List<ProductDetails> detailsList = queryProductDetailsResult.getProductDetailsList();
                // Takes the first returned detail whose id equals sku exactly; other entries are
                // ignored.
                for (ProductDetails details : detailsList) {
                    if (sku.equals(details.getProductId())) {
                        target = new GoogleProduct(details);
                        break;
                    }
                }
                if (target != null) {
                    SqLogUtil.d(TAG + name() + "目标商品, " + target);
                    callback.onSuccess(name(), target);
                } else {
                    SqLogUtil.w(TAG + name() + "商品列表中不包含目标商品, sku=" + sku);
                    // -1 is not a billing response code, so a caller can tell "product not
                    // returned" apart from a billing failure.
                    callback.onFail(name(), -1, "Can not find target product");
                }
            } else {
                SqLogUtil.e(TAG + name() + "查询商品详情失败, "
                        + billingResult.getResponseCode() + ", "
                        + billingResult.getDebugMessage());

                callback.onFail(name(), billingResult.getResponseCode(),billingResult.getDebugMessage());
            }
        });
    }

    @Override
    public void getProductDetails(List<String> skuList, ProductDetailsCallback callback) {
        SqLogUtil.d(TAG + name() + "批量查询商品详情, skuList=" + skuList);

        // One INAPP request entry per sku, in list order, duplicates included.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SqLogUtil.d(TAG + name() + "获取商品列表成功");

                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                List<UnfetchedProduct> unfetchedProductList = queryProductDetailsResult.getUnfetchedProductList();

                List<Product> products = new ArrayList<>(productDetailsList.size());
                List<String> unknownSkus = new ArrayList<>(unfetchedProductList.size());

                // Only details whose id is in skuList are kept, so anything else the library
                // returns is dropped.
                for (ProductDetails productDetails : productDetailsList) {
                    if (skuList.contains(productDetails.getProductId())) {
                        products.add(new GoogleProduct(productDetails));
                    }
                }
                // Ids the library could not fetch go to unknownSkus. The call still succeeds: for
                // skuList [a, b] with a unfetched, products holds b and unknownSkus holds [a], and
                // an all-unknown list gives an empty products list.
                for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
                    if (skuList.contains(unfetchedProduct.getProductId())) {
                        SqLogUtil.d(TAG + name() + "查询到无法获取的商品，" + unfetchedProduct);
                        unknownSkus.add(unfetchedProduct.getProductId());
                    }
                }
                SqLogUtil.d(TAG + name() + "批量查询商品成功, " + products);
                SqLogUtil.d(TAG + name() + "部分商品无法获取, " + unknownSkus);
                callback.onSuccess(name(), products, unknownSkus);
            } else {
                SqLogUtil.e(TAG + name() + "批量查询商品失败, "
                        + billingResult.getResponseCode() + ", "
                        + billingResult.getDebugMessage());

                callback.onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    @Override
    public void purchase(Activity activity, Product product, CombineOrderId combineOrderId,
                         PurchaseCallback callback) {
        // Cached before the flow launches so onPurchasesUpdated can tell the current purchase from
        // others. A second purchase call before the first resolves replaces both fields. The cast
        // needs a product whose sdkProductObject is a ProductDetails, as GoogleProduct returns.
        mPayingProduct = (ProductDetails) product.sdkProductObject();
        mPayingPurchaseCallback = callback;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails((ProductDetails) product.sdkProductObject()).build());

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList);
        // The current user's uid goes in the account id field and the combined order id in the
        // profile id field. Both are left unset when null. GooglePurchase.accountId reads the
        // account id back from the purchase.
        final UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            builder.setObfuscatedAccountId(userInfo.uid);
        }
        if (combineOrderId != null) {
            builder.setObfuscatedProfileId(combineOrderId.value);
        }
        // Launch the billing flow
        BillingFlowParams billingFlowParams = builder.build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        // A failed launch is also posted to onPurchasesUpdated, which clears the cached product and
        // tells the callback, so it is only logged here.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            SqLogUtil.e(TAG + name() + "发起购买失败, " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
        }
    }

    /**
     * Left empty: purchase results arrive through onPurchasesUpdated, not through activity
     * results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<com.android.billingclient.api.Purchase> purchases) {
        // Reads the callback before any branch clears the field, so the cancel and failure
        // branches can still notify it.
        PurchaseCallback purchaseCallback = mPayingPurchaseCallback;
        final int responseCode = billingResult.getResponseCode();
        // Only OK with a non-null list goes purchase by purchase. OK with a null list falls
        // through to the failure branch.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                handleOnePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancel and failure both clear the cached product and callback, so the next purchase
            // starts from an empty cache.
            mPayingProduct = null;
            mPayingPurchaseCallback = null;
            SqLogUtil.w(TAG + name() + "玩家取消支付");
            if (purchaseCallback != null) {
                purchaseCallback.onCancel(name());
            } else {
                // With no cached callback, a cancel can only be reported and logged.
                BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated Cancel",
                        "resCode=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", list=" + purchases,
                        BuglessActionType.DEV_CATCH);
                SqLogUtil.w(TAG + name() + " onPurchasesUpdated Cancel(callback null) "
                        + billingResult.getResponseCode() + ", "
                        + billingResult.getDebugMessage() + ", "
                        + purchases);
            }
        } else {
            // Covers every other response code, and OK with a null purchase list.
            mPayingProduct = null;
            mPayingPurchaseCallback = null;
            SqLogUtil.e(TAG + name() + "支付失败, " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
            if (purchaseCallback != null) {
                purchaseCallback.onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
            } else {
                BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated Error",
                        "resCode=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", list=" + purchases,
                        BuglessActionType.DEV_CATCH);
                SqLogUtil.w(TAG + name() + " onPurchasesUpdated Error(callback null) "
                        + billingResult.getResponseCode() + ", "
                        + billingResult.getDebugMessage() + ", "
                        + purchases);
            }
        }
    }

    /**
     * Treats a purchase as the current one only when it lists the cached product's id. Current and
     * PURCHASED: clears the cache and calls onSuccess with the details attached. Other and
     * PURCHASED: uses the callback parked under its first product id. Current, not PURCHASED, with
     * a callback: parks the callback and clears the cache. Any other purchase is only logged.
     */
    private void handleOnePurchase(com.android.billingclient.api.Purchase purchase) {
        // 拿出当前商品信息和回调
        final ProductDetails productDetails = mPayingProduct;
        final PurchaseCallback callback = mPayingPurchaseCallback;
        // A missing cached product is only reported; processing goes on, and the purchase then
        // takes one of the non-current branches.
        if (productDetails == null) {
            BuglessAction.reportCatchException(new GoogleBugless.DetailNull(), "onPurchasesUpdated",
                    purchase.getOriginalJson(),
                    BuglessActionType.DEV_CATCH);
            SqLogUtil.w(TAG + name() + " onPurchasesUpdated(details null) "
                    + purchase.getOriginalJson());
            // no return;
        }

        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            if (productDetails != null && purchase.getProducts().contains(productDetails.getProductId())) {
                SqLogUtil.i(TAG + name() + "支付成功, " + purchase.getOriginalJson());

                // Clears the cache before the callback runs, so a purchase started from inside
                // onSuccess keeps its own cached fields.
                mPayingProduct = null;
                mPayingPurchaseCallback = null;
                if (callback != null) {
                    // Only this path attaches the ProductDetails; purchases delivered through
                    // parked callbacks have getProduct() null.
                    GooglePurchase googlePurchase = new GooglePurchase(purchase);
                    googlePurchase.setProduct(productDetails);
                    callback.onSuccess(name(), googlePurchase);
                } else {
                    BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated OK",
                            purchase.getOriginalJson(), BuglessActionType.DEV_CATCH);
                    SqLogUtil.w(TAG + name() + "支付成功, 但无法回调");
                }
            } else {
                // Looks up only the first product id, and removes the entry so a parked callback
                // fires at most once. For example, a pending "gem" parks its callback under "gem",
                // and a later PURCHASED "gem" update takes it even while another product is
                // paying.
                PurchaseCallback oldCallback = mPurchaseCallbackMap.remove(purchase.getProducts().get(0));

                SqLogUtil.w(TAG + name() + "(非当前商品)支付成功, " + purchase.getOriginalJson());
                if (oldCallback != null) {
                    oldCallback.onSuccess(name(), new GooglePurchase(purchase));
                } else {
                    SqLogUtil.w(TAG + name() + "(非当前商品)支付成功, 但无法回调");
                    BuglessAction.reportCatchException(new GoogleBugless.CallbackNull(), "onPurchasesUpdated OK(Old)",
                            purchase.getOriginalJson(), BuglessActionType.DEV_CATCH);
                }
            }
        } else {
            // A callback is required: with none, there is nothing to park and the purchase is
            // ignored.
            if (productDetails != null
                    && purchase.getProducts().contains(productDetails.getProductId())
                    && callback != null) {
                // 当前商品尚未到账，按商品Id缓存回调，到账后再回调
                SqLogUtil.w(TAG + name() + "支付完毕, 但未到能消耗状态, 缓存回调: " + purchase.getOriginalJson());
                // Keyed by product id, so a second pending purchase of the same product replaces
                // the earlier callback.
                mPurchaseCallbackMap.put(productDetails.getProductId(), callback);

                mPayingProduct = null;
                mPayingPurchaseCallback = null;

                // A purchase left in a non-PURCHASED state is reported to the exception tracker
                // even though it is handled.
                BuglessAction.reportCatchException(new GoogleBugless.PurchaseStateError(), "onPurchasesUpdated OK(Pending)",
                        purchase.getOriginalJson(), BuglessActionType.DEV_CATCH);
            } else {
                // Non-current purchases that are not PURCHASED are dropped here, not parked.
                SqLogUtil.w(TAG + name() + "(非当前商品)支付完毕, 但未到账, 忽略: " + purchase.getOriginalJson());
            }
        }
    }

    @Override
    public void consume(Purchase purchase, ConsumeCallback callback) {
        // For GooglePurchase, the purchase id is built from the purchase token, which is what the
        // consume request needs.
        PurchaseId purchaseId = purchase.purchaseId();

        SqLogUtil.d(TAG + name() + "消耗商品, purchaseId=" + purchaseId);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchaseId.value).build();
        // The result is passed to the callback together with the same purchaseId, not the token
        // string the library hands back.
        mBillingClient.consumeAsync(consumeParams, (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SqLogUtil.i(TAG + name() + "消耗商品成功, purchaseId=" + purchaseId);
                callback.onSuccess(name(), purchaseId);
            } else {
                SqLogUtil.e(TAG + name() + "消耗商品失败, purchaseId=" + purchaseId
                        + ", " + billingResult.getResponseCode() + ", "
                        + billingResult.getDebugMessage());
                callback.onFail(name(), billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String name() {
        // The description of PayType.GOOGLE is used as the name in every log line and callback.
        return type().desc;
    }

    @Override
    public PayType type() {
        return PayType.GOOGLE;
    }

    /**
     * Wraps one library purchase. product is set only when the purchase completed as the current
     * payment.
     */
    static class GooglePurchase implements Purchase {

        final com.android.billingclient.api.Purchase purchase;

        ProductDetails product;

        GooglePurchase(com.android.billingclient.api.Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public String sku() {
            // Reads only the first product, so a purchase listing several products reports only
            // its first.
            return purchase.getProducts().get(0);
        }

        @Override
        public Object sdkPurchaseObject() {
            return purchase;
        }

        @Override
        public PurchaseId purchaseId() {
            // Builds a new PurchaseId from the purchase token on each call; consume sends that
            // token.
            return new PurchaseId(purchase.getPurchaseToken());
        }

        @Override
        public String orderId() {
            return purchase.getOrderId();
        }

        @Override
        public String accountId() {
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // Null when the purchase has no account identifiers; otherwise the uid that purchase
            // set before launch.
            return accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null;
        }

        @Override
        public boolean consumable() {
            // Only PURCHASED counts as consumable; a pending purchase returns false.
            return purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
        }

        @Override
        public CombineOrderId combineOrderId() {
            // Always null: the profile id set at launch is not read back here.
            return null;
        }

        @Override
        public String toString() {
            return purchase.getOriginalJson();
        }

        public ProductDetails getProduct() {
            return product;
        }

        public void setProduct(ProductDetails product) {
            this.product = product;
        }
    }

    /**
     * Wraps product details; purchase reads the ProductDetails back out through sdkProductObject.
     */
    static class GoogleProduct implements Product {

        final ProductDetails detail;

        GoogleProduct(ProductDetails detail) {
            this.detail = detail;
        }

        @Override
        public Object sdkProductObject() {
            return detail;
        }

        /**
         * @return 商品Id/sku
         */
        @Override
        public String sku() {
            return detail.getProductId();
        }

        @Override
        public String name() {
            return detail.getTitle();
        }

        @Override
        public String description() {
            return detail.getDescription();
        }

        @Override
        public String price() {
            // Products with no one-time offer return "-1", the same value as when the conversion
            // throws.
            if (detail.getOneTimePurchaseOfferDetails() == null) {
                return "-1";
            }
            try {
                // Divides micros by one million and rounds half-up to four places: 1990000 becomes
                // 1.99 and returns "1.9900".
                BigDecimal price = BigDecimal.valueOf(detail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0D);
                price = price.setScale(4, RoundingMode.HALF_UP);
                return price.toString();
            } catch (Exception e) {
                return "-1";
            }
        }

        @Override
        public String currency() {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
            // An empty string rather than null when there is no one-time offer, here and in
            // priceStr.
            return offerDetails != null ? offerDetails.getPriceCurrencyCode() : "";
        }

        @Override
        public String priceStr() {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
            return offerDetails != null ? offerDetails.getFormattedPrice() : "";
        }

        @Override
        public String toString() {
            return detail.toString();
        }
    }
}
