/*
 * Loads the game's age rating from the server once and keeps it in a process-wide instance.
 * getCpConfig answers from the kept config when there is one; otherwise it posts a request and
 * stores the reply before passing it on. Failures are passed through without storing anything.
 */
package com.cyrelia.common.data.bean;

import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.google.gson.annotations.SerializedName;
import com.sqnetwork.voly.VolleyError;

/**
 * The game's age rating (icon and text) from the server, kept once loaded.
 */
public class SqAgeAppropriateBean {

    private static final SqAgeAppropriateBean sInstance = new SqAgeAppropriateBean();

    /**
     * Volatile so that a config stored by the UI-thread callback is seen by callers on other
     * threads.
     */
    private volatile AgeAppropriateConfigBean mConfig;

    public static SqAgeAppropriateBean getInstance() {
        return sInstance;
    }

    /**
     * The config, asked of the server until one answer came; answered on the UI thread.
     */
    public void getCpConfig(SqSimpleInternalCallback<AgeAppropriateConfigBean> callback) {
        // Read once into a local so the null check and the answer use the same value.
        AgeAppropriateConfigBean config = mConfig;
        if (config != null) {
            // When a config is kept, the answer comes at once on the calling thread and is not
            // posted to the UI thread.
            callback.onSuccess(config);
            return;
        }
        SqRequest.of(UrlSqPlatform.AGE_APPROPRIATE_CONFIG).post(new SqHttpCallback<AgeAppropriateConfigBean>() {
            @Override
            public void onSuccess(AgeAppropriateConfigBean data) {
                // A reply with no data is stored as an empty bean, so it still counts as loaded
                // and is never requested again.
                mConfig = data != null ? data : new AgeAppropriateConfigBean();
                callback.onSuccess(mConfig);
            }

            @Override
            public void onSeverError(int state, String msg) {
                // A failure leaves mConfig null, so the next call asks the server again.
                callback.onFailed(state, msg);
            }

            @Override
            public void onRequestError(int status, String msg, VolleyError error) {
                callback.onFailed(status, msg);
            }
        }, AgeAppropriateConfigBean.class);
    }

    /**
     * The icon URL and the rating text; either may be empty.
     */
    public static class AgeAppropriateConfigBean {
        @SerializedName("icon")
        public String icon;
        @SerializedName("desc")
        public String desc;
    }
}
