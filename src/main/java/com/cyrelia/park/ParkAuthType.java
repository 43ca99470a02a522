/*
 * getType matches case-insensitively and skips UNKNOWN, so "Cashier" gives CASHIER. Any other
 * host, or null, gives UNKNOWN.
 */
package com.cyrelia.park;

/**
 * What a Park deep link asks for, named by its host.
 */
public enum ParkAuthType {
    CASHIER("cashier"),
    UNKNOWN("");

    private final String host;

    ParkAuthType(String host) {
        this.host = host;
    }

    public static ParkAuthType getType(String host) {
        for (ParkAuthType type : values()) {
            if (type != UNKNOWN && type.host.equalsIgnoreCase(host)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
