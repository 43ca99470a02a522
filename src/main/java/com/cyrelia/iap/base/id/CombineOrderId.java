/*
 * Typed holder of the server's order id; toString returns the bare value.
 */
package com.cyrelia.iap.base.id;

/**
 * The server's order id that ties a store purchase to the game's order.
 */
public class CombineOrderId {

    public final String value;

    public CombineOrderId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
