/*
 * The login result whose Gson JSON of token and userId is the text CallLoginSuccess receives.
 */
package com.sy.gamesdk.basic.common.model.response;

import com.sy.gamesdk.basic.SQSDKUtils;

/**
 * The logged-in user the game is told of; its JSON names are these fields.
 */
public class SQLoginBean {
    public String token;
    public String userId;

    @Override
    public String toString() {
        return SQSDKUtils.toJson(this);
    }
}
