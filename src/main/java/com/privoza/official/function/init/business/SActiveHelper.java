/*
 * Posts one activation request to the S_ACTIVE URL. On success it stores the switch and permission
 * config from the reply, then hands the whole bean to the listener. Server-side and transport
 * errors both reach onInitFail as an ERROR_M_ACTIVE init error.
 */
package com.privoza.official.function.init.business;

import com.cyrelia.common.data.bean.SqPermissionConfigBean;
import com.cyrelia.common.data.bean.SqSwitchBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.function.init.SqInitError;
import com.google.gson.annotations.SerializedName;
import com.sqnetwork.voly.VolleyError;

/**
 * The channel's activation on the server: privacy version and resign flag, the switches and the
 * permission config.
 */
public class SActiveHelper {

    public interface SActiveListener {
        void onInitSuccess(SActiveBean bean);

        void onInitFail(SqInitError error);
    }

    public static class SActiveBean {
        @SerializedName("need_resign_privacy")
        public boolean needResignPrivacy;
        @SerializedName("privacy_version")
        public int privacyVersion;
        @SerializedName("switch")
        SqSwitchBean switchBean;
        @SerializedName("permission")
        SqPermissionConfigBean permissionConfig;
    }

    public void active(SActiveListener listener) {
        SqRequest.of(UrlSqPlatform.S_ACTIVE).post(new SqHttpCallback<SActiveBean>() {
            @Override
            public void onSuccess(SActiveBean bean) {
                // These are saved before the listener runs, so code that reacts to onInitSuccess
                // already finds the new switches and permission config stored.
                SqSwitchBean.save(bean.switchBean);
                SqPermissionConfigBean.save(bean.permissionConfig);
                listener.onInitSuccess(bean);
            }

            @Override
            public void onSeverError(int state, String msg) {
                // Passes on the server's state and message; no cause is attached.
                listener.onInitFail(new SqInitError(SqInitError.ERROR_M_ACTIVE, msg, state, null));
            }

            @Override
            public void onRequestError(int status, String msg, VolleyError error) {
                // Keeps the HTTP status and message, but drops the VolleyError itself.
                listener.onInitFail(new SqInitError(SqInitError.ERROR_M_ACTIVE, msg, status, null));
            }
        }, SActiveBean.class);
    }
}
