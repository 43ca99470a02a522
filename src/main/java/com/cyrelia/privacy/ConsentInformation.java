/*
 * Carries the consent map handed to a listener; the reference is kept as given, so any copying is
 * up to the caller.
 */
package com.cyrelia.privacy;

import java.util.Map;

/**
 * The consent the user gave.
 */
public class ConsentInformation {

    public final Map<String, Boolean> consentMap;

    public ConsentInformation(Map<String, Boolean> consentMap) {
        this.consentMap = consentMap;
    }
}
