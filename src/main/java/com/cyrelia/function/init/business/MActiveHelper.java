/*
 * Posts the activation request and spreads the answer on success. The multi config goes to
 * SqSdkCommonDataRam, the event config goes to EventConfigManager, and the update config goes to
 * the listener. Both kinds of failure become an SqInitError of type ERROR_M_ACTIVE. Its code is
 * the server's state or the request's status.
 */
package com.cyrelia.function.init.business;

import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.SqUpdateConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.media.statistics.event.reporter.config.EventConfig;
import com.cyrelia.media.statistics.event.reporter.config.EventConfigManager;
import com.google.gson.annotations.SerializedName;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;

/**
 * The SDK's activation on the server: it hands out the update, multi and event configs.
 */
public class MActiveHelper {

    public interface ActiveListener {
        void onActiveFail(SqInitError initError);

        void onActiveSuccess(SqUpdateConfigBean updateInfo);
    }

    /**
     * The shape of the activation answer, filled by Gson from the keys named in the annotations; a
     * key the answer lacks leaves its field null.
     */
    static class ActiveData {
        @SerializedName("update")
        SqUpdateConfigBean update;
        @SerializedName("multi")
        MultiConfigBean multi;
        @SerializedName("event")
        EventConfig event;
    }

    public void active(ActiveListener listener) {
        SqRequest.of(UrlSqPlatform.M_ACTIVE).post(new SqHttpCallback<ActiveData>() {
            @Override
            public void onSuccess(ActiveData data) {
                // The configs are stored before the listener runs, so code started from
                // onActiveSuccess already sees them.
                SqSdkCommonDataRam.getInstance().setMultiConfig(data.multi);
                EventConfigManager.getInstance().setEventConfig(data.event);
                listener.onActiveSuccess(data.update);
            }

            @Override
            public void onSeverError(int state, String msg) {
                SqLogUtil.w("【Init】M激活失败, " + state + ", " + msg);
                // detail stays null; the game later receives state as the code and msg as the
                // message.
                listener.onActiveFail(new SqInitError(SqInitError.ERROR_M_ACTIVE, msg, state, null));
            }

            @Override
            public void onRequestError(int status, String msg, VolleyError error) {
                SqLogUtil.w("【Init】M激活异常, " + msg);
                listener.onActiveFail(new SqInitError(SqInitError.ERROR_M_ACTIVE, msg, status, null));
            }
        }, ActiveData.class);
    }
}
