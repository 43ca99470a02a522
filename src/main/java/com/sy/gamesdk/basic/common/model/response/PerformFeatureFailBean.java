/*
 * A feature failure that toString turns into Gson JSON; null fields are left out of that JSON.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * A feature's failure; its JSON names are these fields.
 */
public class PerformFeatureFailBean {
    public String type;
    public int code;
    public String msg;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
