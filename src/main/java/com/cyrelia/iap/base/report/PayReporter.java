/*
 * Sends payment events to EventReporter after logging them as warnings; every event carries the
 * store's desc under pay_type.
 */
package com.cyrelia.iap.base.report;

import com.cyrelia.common.report.EventReporter;
import com.cyrelia.iap.PayType;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs and reports payment events through EventReporter.
 */
public class PayReporter {

    /**
     * Sent with the purchase JSON exactly as the caller gives it, unparsed, under purchase.
     */
    public static final String EVENT_PURCHASE_SPECIAL_STATE = "pay_purchase_special_state";

    private PayReporter() {
    }

    /**
     * A purchase the store holds in a state other than purchased, such as pending.
     */
    public static void reportPurchaseSpecialState(PayType type, String purchaseJson) {
        SqLogUtil.w("[Pay] " + type.desc + " purchase not purchased: " + purchaseJson);
        Map<String, Object> params = new HashMap<>();
        params.put("pay_type", type.desc);
        params.put("purchase", purchaseJson);
        EventReporter.getInstance().report(EVENT_PURCHASE_SPECIAL_STATE, params);
    }
}
