/*
 * Order fields the game sends for a purchase, read by Gson through parseJson, which never returns
 * null. Every field is a string, so amounts such as money arrive as text, and Gson reads a numeric
 * JSON value as its text.
 */
package com.sy.gamesdk.basic.common.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQPayInfo {
    public String orderId;
    public String productName;
    public String productDesc;
    public String productId;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String extend;
    public String moneyCurrencyName;
    public String money;
    public String radio;
    public String orderTime;
    public String orderSignature;

    public static SQPayInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQPayInfo.class);
    }
}
