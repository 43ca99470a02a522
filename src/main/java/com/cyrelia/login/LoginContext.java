/*
 * Per-attempt state passed along a login. The action it began with is fixed, while the PGS flag
 * can be set later; toString shows both for logs.
 */
package com.cyrelia.login;

/**
 * One login attempt: how it was started, and whether PGS was tried in it.
 */
public class LoginContext {

    public enum LoginAction {
        AUTO_LOGIN,
        LOGIN
    }

    private final LoginAction mLoginAction;
    private boolean mHasTryPgs;

    public LoginContext(LoginAction loginAction) {
        mLoginAction = loginAction;
    }

    public LoginAction getLoginAction() {
        return mLoginAction;
    }

    public void setHasTryPgs(boolean hasTryPgs) {
        mHasTryPgs = hasTryPgs;
    }

    @Override
    public String toString() {
        return "LoginContext{" + mLoginAction + ", hasTryPgs=" + mHasTryPgs + "}";
    }
}
