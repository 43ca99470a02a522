/*
 * Callback of a login: onSuccess gets the context, the user and the isAutoReg flag, and onFail
 * gets the context, the login type and the error.
 */
package com.privoza.login.base;

import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.login.LoginContext;
import com.cyrelia.login.SqLoginError;

/**
 * The end of one login.
 */
public interface ILoginListener {

    void onSuccess(LoginContext ctx, UserInfo userInfo, boolean isAutoReg);

    void onFail(LoginContext ctx, LoginType type, SqLoginError error);
}
