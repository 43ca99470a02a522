/*
 * A feature result whose toString gives Gson JSON such as {"type":"t","data":"d"}; data stays a
 * string.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * A feature's result; its JSON names are these fields.
 */
public class PerformFeatureSuccessBean {
    public String type;
    public String data;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
