/*
 * Holds one account, with a fixed uid, token and login type and name fields that are filled in
 * later. The concrete subclass records the account's origin. UserInfoManager saves that subclass
 * as a "pgs" flag and rebuilds the same subclass when it restores the account.
 */
package com.cyrelia.common.user;

import android.text.TextUtils;

import com.cyrelia.common.base.LoginType;

/**
 * A logged-in account: the SDK's own (guest or standard) or one signed in through PGS.
 */
public abstract class UserInfo implements IUserInfo {

    /**
     * Fixed at construction. uname and nickname stay mutable, so they can be filled in after login
     * or when an account is restored from storage.
     */
    public final String uid;
    public final String token;
    public final LoginType type;
    public String uname;
    public String nickname;

    protected UserInfo(String uid, String token, LoginType type) {
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * The name to show: nickname, else user name, else uid.
     */
    public String name() {
        // For example, a nickname of "" and a uname of "bob" gives "bob". If both are empty, the
        // uid is returned, which may itself be null.
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return !TextUtils.isEmpty(uname) ? uname : uid;
    }

    public static String getUname(UserInfo userInfo) {
        // Never returns null: a missing user or a missing uname gives "".
        return userInfo != null && userInfo.uname != null ? userInfo.uname : "";
    }

    @Override
    public String toString() {
        // The token and nickname are left out of this text.
        return getClass().getSimpleName() + "{uid=" + uid + ", type=" + type + ", uname=" + uname + "}";
    }

    /**
     * An account of the SDK's own server.
     */
    public static class SelfUserInfo extends UserInfo {
        public SelfUserInfo(String uid, String token, LoginType type) {
            super(uid, token, type);
        }
    }

    /**
     * An account signed in through Play Games.
     */
    public static class PgsUserInfo extends UserInfo {
        public PgsUserInfo(String uid, String token, LoginType type) {
            super(uid, token, type);
        }
    }
}
