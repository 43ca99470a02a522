/*
 * The paid-order result; its Gson JSON holding moid is the text CallPaySuccess receives.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * A paid order the game is told of; its JSON names are these fields.
 */
public class SQPayBean {
    public String moid;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
