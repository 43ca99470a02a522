/*
 * The dialogs call one of these after the user's choice.
 */
package com.cyrelia.park;

/**
 * The user's answer to a Park authorization.
 */
public interface ParkAuthListener {

    void onAuth();

    void onCancel();
}
