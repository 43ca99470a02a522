/*
 * Init steps report success, or failure with an SqInitError, through these.
 */
package com.cyrelia.function.init;

/**
 * The end of one init step.
 */
public interface SdkInitListener {
    void onInitSuccess();

    void onInitFail(SqInitError error);
}
