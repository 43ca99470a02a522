/*
 * Keeps the session state in memory (the current user, role and guest limit) and persists only the
 * last login user. That user is stored as JSON under last_login_user in the "sq_prefs_sea"
 * preferences. login replaces the current user, saves it and then notifies the listeners. logout
 * clears the user and role but leaves the saved user in place, so getLastLoginUser still finds it
 * after a restart.
 */
package com.cyrelia.common.user;

import android.text.TextUtils;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.sq.sdk.tool.util.SpUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The current user and role, the last login user (kept across starts) and the guest limit.
 * Listeners are told of each login and logout.
 */
public class UserInfoManager {

    private static final String KEY_LAST_USER = "last_login_user";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UserInfoManager sInstance;

    /**
     * Copy-on-write: a listener added during a dispatch causes no ConcurrentModificationException,
     * but it misses that dispatch.
     */
    private final List<UserListener> mListeners = new CopyOnWriteArrayList<>();
    private UserInfo mCurrentUser;
    private RoleInfoBean mCurrentRole;
    private int mGuestLimitType;

    public interface UserListener {
        void onLogin(UserInfo oldUser, UserInfo newUser);

        void onLogout(UserInfo userInfo);
    }

    public static UserInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoManager();
                }
            }
        }
        return sInstance;
    }

    private UserInfoManager() {
    }

    public void addUserListener(UserListener listener) {
        mListeners.add(listener);
    }

    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public boolean isLogin() {
        return mCurrentUser != null;
    }

    /**
     * Makes the user current and the last login user, then tells the listeners.
     */
    public void login(UserInfo userInfo) {
        // Captured so listeners can tell a switch of account from a first login, in which case
        // oldUser is null.
        UserInfo oldUser = mCurrentUser;
        mCurrentUser = userInfo;
        // Saved before the listeners run, so a listener that calls getLastLoginUser already sees
        // the new user.
        saveLastLoginUser(userInfo);
        for (UserListener listener : mListeners) {
            listener.onLogin(oldUser, userInfo);
        }
    }

    /**
     * Clears the current user and role; the last login user stays for the next auto login.
     */
    public void logout() {
        // Listeners receive the previous user, which is null if nobody was logged in.
        UserInfo oldUser = mCurrentUser;
        mCurrentUser = null;
        mCurrentRole = null;
        for (UserListener listener : mListeners) {
            listener.onLogout(oldUser);
        }
    }

    public RoleInfoBean getCurrentRoleInfo() {
        return mCurrentRole;
    }

    public void setCurrentRoleInfo(RoleInfoBean roleInfo) {
        mCurrentRole = roleInfo;
    }

    public void setGuestLimitType(int guestLimitType) {
        mGuestLimitType = guestLimitType;
    }

    /**
     * The user of the last login on this device, or null.
     */
    public UserInfo getLastLoginUser() {
        String json = SpUtils.getInstance().getString("sq_prefs_sea", KEY_LAST_USER, null);
        // A missing or empty entry means no stored user.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            String uid = object.getString("uid");
            String token = object.getString("token");
            LoginType type = LoginType.get(object.optString("type"));
            // optBoolean is false when the flag is absent, so such entries come back as
            // SelfUserInfo.
            UserInfo user = object.optBoolean("pgs")
                    ? new UserInfo.PgsUserInfo(uid, token, type)
                    : new UserInfo.SelfUserInfo(uid, token, type);
            // Because saveLastLoginUser drops null names, a missing key here restores them as null
            // again.
            user.uname = object.optString("uname", null);
            user.nickname = object.optString("nickname", null);
            return user;
        } catch (Exception e) {
            // Corrupt JSON, or a missing uid or token, makes getString throw. That case answers
            // null, the same as having no stored user.
            return null;
        }
    }

    private void saveLastLoginUser(UserInfo user) {
        try {
            // put drops keys whose value is null. For example, a user with a null token is saved
            // without "token", and a later getLastLoginUser then returns null.
            JSONObject object = new JSONObject()
                    .put("uid", user.uid)
                    .put("token", user.token)
                    .put("type", user.type != null ? user.type.name : null)
                    .put("pgs", user instanceof UserInfo.PgsUserInfo)
                    .put("uname", user.uname)
                    .put("nickname", user.nickname);
            SpUtils.getInstance().putString("sq_prefs_sea", KEY_LAST_USER, object.toString(), true);
        } catch (Exception e) {
            // a user that can't be written is not kept
        }
    }
}
