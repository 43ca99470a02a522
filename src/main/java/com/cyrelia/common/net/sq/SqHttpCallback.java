/*
 * Splits a request's outcome three ways so that callers can tell a server refusal from a transport
 * failure.
 */
package com.cyrelia.common.net.sq;

import com.sqnetwork.voly.VolleyError;

/**
 * The answer to a server request, on the UI thread: the data, a failure state from the server, or
 * a request that got no answer.
 */
public interface SqHttpCallback<T> {

    void onSuccess(T data);

    void onSeverError(int state, String msg);

    void onRequestError(int status, String msg, VolleyError error);
}
