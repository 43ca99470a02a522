/*
 * Names the integer state codes in the server's replies; SqRequest treats every state other than
 * SUCCESS as a server error.
 */
package com.cyrelia.common.net.sq;

/**
 * The "state" of the server's replies.
 */
public class ServerState {

    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int TOKEN_INVALID = 2;
    public static final int ACCOUNT_BANNED = 3;

    private ServerState() {
    }

    public static boolean isAccountBanned(int state) {
        return state == ACCOUNT_BANNED;
    }
}
