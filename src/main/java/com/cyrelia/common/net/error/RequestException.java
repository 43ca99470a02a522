package com.cyrelia.common.net.error;

/**
 * The server answered a request with a failure state.
 */
public class RequestException extends Exception {
}
