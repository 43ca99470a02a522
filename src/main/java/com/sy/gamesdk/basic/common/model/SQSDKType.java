/*
 * Lists SDK kinds with an integer code each; OVERSEAS, the only one, has the value 1.
 */
package com.sy.gamesdk.basic.common.model;

/**
 * Which SDK the game carries.
 */
public enum SQSDKType {
    OVERSEAS(1);

    private final int value;

    SQSDKType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
