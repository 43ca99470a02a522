/*
 * Tags each reported exception with the SDK area that caught it.
 */
package com.cyrelia.common.exception;

/**
 * Where a caught exception came from.
 */
public enum BuglessActionType {
    DEV_CATCH,
    LOGIN,
    S_INIT,
    SAFETY_BIND_SEND,
    SAFETY_BIND_VERIFY,
    HTTP_DNS
}
