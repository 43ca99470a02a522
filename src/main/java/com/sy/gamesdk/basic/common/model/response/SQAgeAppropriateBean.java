/*
 * Holds the icon address. toString gives Gson JSON with the single key iconUrl, which is absent
 * when the field is null.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * The age-rating icon; its JSON names are these fields.
 */
public class SQAgeAppropriateBean {
    public String iconUrl;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
