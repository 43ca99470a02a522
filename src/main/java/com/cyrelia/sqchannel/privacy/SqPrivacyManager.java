/*
 * Implements the consent request with the channel's first-login agreement dialog, shown on the
 * given activity through the shared dialog helper. Accepting marks every consent as given in the
 * SDK's privacy state and hands the listener a copy of the resulting map. Rejecting calls
 * onDenied. The extra bundle is not read.
 */
package com.cyrelia.sqchannel.privacy;

import android.app.Activity;
import android.os.Bundle;

import com.cyrelia.common.privacy.SdkPrivacy;
import com.cyrelia.common.util.SqAtyRef;
import com.cyrelia.platform.ui.FirstLoginAgreementCommonDialog;
import com.cyrelia.privacy.ConsentInformation;
import com.cyrelia.privacy.IPrivacy;

import java.util.HashMap;

/**
 * The channel's consent: the agreement dialog; agreeing gives consent to all.
 */
public class SqPrivacyManager implements IPrivacy {

    private static final SqPrivacyManager sInstance = new SqPrivacyManager();

    public static SqPrivacyManager getInstance() {
        return sInstance;
    }

    @Override
    public void requestConsent(Activity activity, Bundle extra, OnConsentListener listener) {
        FirstLoginAgreementCommonDialog dialog = FirstLoginAgreementCommonDialog.newInstance(0);
        // Not cancelable, so back or an outside tap cannot close the dialog without an accept or
        // reject answer.
        dialog.setCancelable(false);
        dialog.setAcceptListener(new FirstLoginAgreementCommonDialog.AgreementAcceptListener() {
            @Override
            public void onAccept() {
                SdkPrivacy.getInstance().setAllUserConsent();
                // The map is copied into a new HashMap, so later changes to the SDK's consent
                // state don't alter what the listener received.
                listener.onConsented(new ConsentInformation(new HashMap<>(SdkPrivacy.getInstance().getConsentMap())));
            }

            @Override
            public void onReject() {
                listener.onDenied();
            }
        });
        SqAtyRef.showDialogFragment(activity, dialog, "SqPrivacyManager");
    }
}
