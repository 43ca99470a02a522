/*
 * Immutable pair of uid and account type, fixed at construction; either may be null, since the
 * constructor does not check them.
 */
package com.cyrelia.platform37.user;

/**
 * The logged-in user as the game sees it.
 */
public class SqUserInfo {
    public final String uid;
    public final String accountType;

    public SqUserInfo(String uid, String accountType) {
        this.uid = uid;
        this.accountType = accountType;
    }
}
