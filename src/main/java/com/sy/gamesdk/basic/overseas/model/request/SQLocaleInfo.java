/*
 * Language and country values read from JSON through parseJson, which falls back to an empty
 * instance.
 */
package com.sy.gamesdk.basic.overseas.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQLocaleInfo {
    public String language;
    public String country;

    public static SQLocaleInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQLocaleInfo.class);
    }
}
