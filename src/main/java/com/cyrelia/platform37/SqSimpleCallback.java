package com.cyrelia.platform37;

/**
 * A result callback: success with data, or failure with a code and a message. Both do nothing
 * unless overridden.
 */
public class SqSimpleCallback<T> {

    public void onSuccess(T data) {
    }

    public void onFailed(int code, String msg) {
    }
}
