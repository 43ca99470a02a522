/*
 * Converts a map to a JSONObject entry by entry.
 */
package com.cyrelia.common.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtil {

    private JsonUtil() {
    }

    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject object = new JSONObject();
        // A null map gives an empty object rather than null.
        if (map == null) {
            return object;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                // Each entry has its own try, so one rejected entry does not lose the others. A
                // null value removes the key instead of storing it.
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // a null key or a non-finite number is left out
            }
        }
        return object;
    }
}
