/*
 * Holds the channel's switches in a static instance that save replaces; the user-protocol switch
 * is the only one.
 */
package com.cyrelia.common.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Switches the channel activation hands out.
 */
public class SqSwitchBean {

    private static SqSwitchBean sInstance = new SqSwitchBean();

    @SerializedName("user_protocol_disable")
    private boolean userProtocolDisable;

    public static SqSwitchBean getInstance() {
        return sInstance;
    }

    public static void save(SqSwitchBean bean) {
        // A null bean resets to a new one, so the switch then reads false.
        sInstance = bean != null ? bean : new SqSwitchBean();
    }

    /**
     * Whether the terms-of-service dialog is skipped.
     */
    public boolean isUserProtocolDisable() {
        return userProtocolDisable;
    }
}
