/*
 * Hands an internal asynchronous result back to its caller, generic in the type of data it
 * carries.
 */
package com.cyrelia.common.api;

/**
 * The SDK modules' answer to a call: the data, or a failure code and message.
 */
public interface SqSimpleInternalCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
