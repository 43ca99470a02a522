/*
 * Static helpers for the platform's own requests. confirmPrivacy sends the user's agreement answer
 * and only logs the outcome, so callers get no result and a failed send is not repeated.
 */
package com.cyrelia.platform.business.net;

import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;

/**
 * The platform's own server requests.
 */
public class PlatformHttp {

    private PlatformHttp() {
    }

    public static void confirmPrivacy(boolean agree) {
        // Defaults to type 1, the first sign.
        confirmPrivacy(agree, 1);
    }

    /**
     * Tells the server the user's answer to the agreement; type 1 first sign, 2 resign. Only
     * logged.
     */
    public static void confirmPrivacy(boolean agree, int type) {
        // agree is sent as 1 or 0, along with the type.
        SqRequest.of(UrlSqPlatform.PRIVACY_CONFIRM)
                .addParam("agree", agree ? 1 : 0)
                .addParam("type", type)
                .post(new SqHttpCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        SqLogUtil.i("【Privacy】confirmed agree=" + agree + ", type=" + type);
                    }

                    @Override
                    public void onSeverError(int state, String msg) {
                        SqLogUtil.w("【Privacy】confirm failed " + state + ", " + msg);
                    }

                    @Override
                    public void onRequestError(int status, String msg, VolleyError error) {
                        SqLogUtil.w("【Privacy】confirm failed " + msg);
                    }
                }, Void.class);
    }
}
