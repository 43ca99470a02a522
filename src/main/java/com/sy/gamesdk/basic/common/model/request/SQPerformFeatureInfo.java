/*
 * Names a feature by type and carries its data as one string. parseJson gives an empty instance on
 * bad input.
 */
package com.sy.gamesdk.basic.common.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQPerformFeatureInfo {
    public String type;
    public String data;

    public static SQPerformFeatureInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQPerformFeatureInfo.class);
    }
}
