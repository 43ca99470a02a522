/*
 * Init settings the game sends, read by Gson. parseJson never returns null and gives an empty
 * instance on bad input.
 */
package com.sy.gamesdk.basic.common.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQInitInfo {
    public String appKey;

    public static SQInitInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQInitInfo.class);
    }
}
