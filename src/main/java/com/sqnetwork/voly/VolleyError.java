/*
 * Exception for a failed request, carrying a message or an underlying cause and no fields of its
 * own.
 */
package com.sqnetwork.voly;

/**
 * A request that got no usable answer.
 */
public class VolleyError extends Exception {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
