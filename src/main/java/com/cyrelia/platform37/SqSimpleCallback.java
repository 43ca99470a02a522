/*
 * Callback base for the game with empty success and failure hooks, so a subclass overrides only
 * the outcome it needs.
 */
package com.cyrelia.platform37;

/**
 * A result for the game: data on success, or a code and message; both do nothing unless overridden.
 */
public class SqSimpleCallback<T> {

    public void onSuccess(T data) {
    }

    public void onFailed(int code, String msg) {
    }
}
