/*
 * Ties each share target to its Android package name, which callers read through the public
 * packageName field.
 */
package com.cyrelia.common.data.share;

/**
 * The apps shared to, by package.
 */
public enum SharePlatformType {
    FACEBOOK("com.facebook.katana"),
    INSTAGRAM("com.instagram.android"),
    LINE("jp.naver.line.android");

    public final String packageName;

    SharePlatformType(String packageName) {
        this.packageName = packageName;
    }
}
