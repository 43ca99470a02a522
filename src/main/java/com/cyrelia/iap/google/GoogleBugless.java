/*
 * Empty exception types: only the class tells one kind of Google billing problem from another,
 * since none carries a message or data.
 */
package com.cyrelia.iap.google;

/**
 * The errors GoogleIap reports through BuglessAction, one class per kind.
 */
class GoogleBugless {

    private GoogleBugless() {
    }

    /** Querying the purchases failed. */
    static class QueryPurchaseError extends Exception {
    }

    /** A purchase update came with no callback to answer. */
    static class CallbackNull extends Exception {
    }

    /** A purchase update came with no product being paid for. */
    static class DetailNull extends Exception {
    }

    /** The current product's purchase is not purchased yet (pending). */
    static class PurchaseStateError extends Exception {
    }
}
