/*
 * Game, partner and refer ids that toString turns into Gson JSON; a null id is left out.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * The game's ids from the settings; its JSON names are these fields.
 */
public class SQAppConfigBean {
    public String gameId;
    public String partnerId;
    public String refer;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
