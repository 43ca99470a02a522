/*
 * A custom event read from JSON. Gson fills eventParams with strings, doubles, booleans, lists or
 * maps, so whole numbers arrive as doubles.
 */
package com.sy.gamesdk.basic.overseas.model.request;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * What the game sends with the call, as JSON whose names are these fields.
 */
public class SQCustomEventInfo {
    public String eventName;
    public String eventDescribe;
    public java.util.Map<String, Object> eventParams;

    public static SQCustomEventInfo parseJson(String json) {
        return SQSDKUtils.parse(json, SQCustomEventInfo.class);
    }
}
