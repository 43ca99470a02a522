/*
 * The uid and token of a logged-in account, as other modules use them.
 */
package com.cyrelia.common.user;

/**
 * A logged-in account as other modules see it.
 */
public interface IUserInfo {
    String getUid();

    String getToken();
}
