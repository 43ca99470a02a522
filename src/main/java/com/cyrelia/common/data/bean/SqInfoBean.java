/*
 * Gson fills sdkVersion from the settings file's top-level sdkVersion key.
 */
package com.cyrelia.common.data.bean;

/**
 * Facts about the SDK itself.
 */
public class SqInfoBean {
    public String sdkVersion;
}
