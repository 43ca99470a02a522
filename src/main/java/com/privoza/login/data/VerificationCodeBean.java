/*
 * Plain data holder whose constructor sets its single public, mutable field.
 */
package com.privoza.login.data;

/**
 * Who asks for an anti-addiction code: the phone's area code.
 */
public class VerificationCodeBean {
    public String area;

    public VerificationCodeBean(String area) {
        this.area = area;
    }
}
