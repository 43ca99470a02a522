/*
 * Typed holder of a store purchase id; toString returns the bare value.
 */
package com.cyrelia.iap.base.id;

/**
 * The store's id of one purchase (Google: the purchase token).
 */
public class PurchaseId {

    public final String value;

    public PurchaseId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
