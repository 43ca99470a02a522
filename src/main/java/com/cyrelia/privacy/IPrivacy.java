/*
 * Contract for asking consent on an activity: requestConsent takes extra options and answers
 * through the listener with either the consent given or a denial.
 */
package com.cyrelia.privacy;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks the user for consent.
 */
public interface IPrivacy {

    interface OnConsentListener {
        void onConsented(ConsentInformation consentInformation);

        void onDenied();
    }

    void requestConsent(Activity activity, Bundle extra, OnConsentListener listener);
}
