/*
 * One product's id, name, description, numeric and formatted prices and currency, all strings,
 * which toString turns into Gson JSON.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * One product's details; its JSON names are these fields.
 */
public class SQProductDetails {
    public String productId;
    public String name;
    public String desc;
    public String priceNumber;
    public String priceStr;
    public String currency;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
