/*
 * Defines the contract for one in-app purchase backend: how it identifies itself, whether it is
 * ready, its asynchronous store operations with a callback interface per operation, and the
 * Product, Price and Purchase value types. By signature, purchase takes a Product that
 * getProductDetail or getProductDetails supplies, and consume takes a Purchase from purchase or
 * queryPurchases. Activity results are forwarded through onActivityResult.
 */
package com.cyrelia.iap.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrelia.iap.PayType;
import com.cyrelia.iap.base.id.CombineOrderId;
import com.cyrelia.iap.base.id.PurchaseId;

import java.util.List;

public interface Iap {

  /**
   * Interface fields are implicitly public static final, so this log prefix is shared by every
   * implementation.
   */
  String TAG = "【IAP】";

  PayType type();

  String name();

  boolean isReady();

  void init(Context context, InitCallback callback);

  void getProductDetail(String sku, ProductDetailCallback callback);

  void getProductDetails(List<String> skus, ProductDetailsCallback callback);

  void purchase(Activity activity, Product product, CombineOrderId combineOrderId, PurchaseCallback callback);

  void consume(Purchase purchase, ConsumeCallback callback);

  void queryPurchases(QueryPurchasesCallback callback);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onDestroy();

  interface ProductDetailCallback {
    /**
     * The requested SKU is passed back on both outcomes, so a caller with several lookups in
     * flight can match each reply.
     */
    void onSuccess(String thirdSku, Product product);

    void onFail(String thirdSku, int code, String message);
  }

  interface InitCallback {
    void onSuccess(String name);

    void onFail(String name, int code, String message);
  }

  interface ProductDetailsCallback {
    /**
     * A batch can succeed in part: resolved items arrive in products and unresolved SKUs in
     * invalidSkus.
     */
    void onSuccess(String message, List<Product> products, List<String> invalidSkus);

    void onFail(String message, int code, String detail);
  }

  interface PurchaseCallback {
    void onSuccess(String message, Purchase purchase);

    void onFail(String message, int code, String detail);

    /**
     * Cancellation has its own method, separate from onFail, and carries no error code.
     */
    void onCancel(String message);
  }

  interface ConsumeCallback {
    void onSuccess(String message, PurchaseId purchaseId);

    void onFail(String message, int code, String detail);
  }

  interface QueryPurchasesCallback {
    void onSuccess(String message, List<Purchase> purchases);

    void onFail(String message, int code, String detail);
  }

  /**
   * Because Product extends Price, every product carries its price, formatted string and currency.
   */
  interface Product extends Price {
    String sku();

    String name();

    String description();

    /**
     * Exposes the backend's own product object without a type, for callers that know the concrete
     * backend.
     */
    Object sdkProductObject();
  }

  interface Price {
    String priceStr();

    String price();

    String currency();
  }

  interface Purchase {
    String orderId();

    CombineOrderId combineOrderId();

    String sku();

    String accountId();

    PurchaseId purchaseId();

    /**
     * Tells whether this purchase is meant to go through consume.
     */
    boolean consumable();

    Object sdkPurchaseObject();
  }
}
