/*
 * Share request read from JSON. sharePlatform and shareType are ints left at 0 when absent, and
 * the two paths are kept exactly as the game gives them.
 */
package com.sy.gamesdk.basic.common.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQShareInfo {
    public int sharePlatform;
    public int shareType;
    public String imageLocalPath;
    public String title;
    public String describe;
    public String url;
    public String thumbLocalPath;

    public static SQShareInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQShareInfo.class);
    }
}
