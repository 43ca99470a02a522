/*
 * Builds one JSON event for each report call and posts it asynchronously to the event URL held in
 * the SDK config, but only while consent holds. init subscribes to the privacy module's consent
 * changes and applies the current map once, so mConsent follows every later update. Before init
 * runs, mConsent is false and every event is dropped. Properties merge in three layers: the static
 * super properties, then the tracker's dynamic ones, then the call's own map, with each later
 * layer overwriting equal keys. A failed post is logged and never retried.
 */
package com.cyrelia.common.report.thinkingdata;

import android.content.Context;

import com.cyrelia.common.data.disk.DevManager;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.SqHttpUtil;
import com.cyrelia.common.privacy.SdkPrivacy;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.tools.report.event.IEventReporter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts each event as JSON (name, time, account id, distinct id, super, dynamic and event
 * properties) to the settings' event receiver, while the user's consent allows it.
 */
public class ThinkingDataReporter implements IEventReporter {

    /**
     * Guarded by this: both setSuperProperties and the copy in report lock it, so the copy never
     * sees a half-applied putAll. Keys only accumulate, because nothing here removes them.
     */
    private final Map<String, Object> mSuperProperties = new HashMap<>();
    private DynamicSuperPropertiesTracker mTracker;
    /**
     * Volatile because the account may be set on one thread and read by report on another.
     */
    private volatile String mAccountId;
    /**
     * Volatile because the consent listener may write it on a different thread from the one
     * calling report.
     */
    private volatile boolean mConsent;

    @Override
    public void init(Context context) {
        SdkPrivacy privacy = SdkPrivacy.getInstance();
        // The listener rereads the whole consent map on each change rather than using the change
        // alone.
        privacy.registerConsentUpdateListener(() -> setUserConsent(privacy.getConsentMap()));
        setUserConsent(privacy.getConsentMap());
    }

    @Override
    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    @Override
    public synchronized void setSuperProperties(Map<String, Object> map) {
        if (map != null) {
            mSuperProperties.putAll(map);
        }
    }

    @Override
    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        mTracker = tracker;
    }

    @Override
    public void report(String key, Map<String, Object> map) {
        // Checked before any copying or network work, so an event dropped here costs only a log
        // line.
        if (!mConsent) {
            SqLogUtil.w("[ThinkingData] no consent, dropped " + key);
            return;
        }
        try {
            JSONObject properties;
            synchronized (this) {
                // A copy is taken under the lock so that later setSuperProperties calls cannot
                // change this event's properties.
                properties = new JSONObject(mSuperProperties);
            }
            // Read once into a local so that a concurrent setDynamicSuperPropertiesTracker cannot
            // swap the tracker between the null check and its use.
            DynamicSuperPropertiesTracker tracker = mTracker;
            if (tracker != null && tracker.getDynamicSuperProperties() != null) {
                for (Map.Entry<String, Object> e : tracker.getDynamicSuperProperties().entrySet()) {
                    properties.put(e.getKey(), e.getValue());
                }
            }
            if (map != null) {
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    properties.put(e.getKey(), e.getValue());
                }
            }
            // JSONObject.put with a null value removes the key. So before setAccountId is called,
            // the event has no account_id field at all rather than a null one.
            JSONObject event = new JSONObject()
                    .put("event_name", key)
                    .put("time", System.currentTimeMillis())
                    .put("account_id", mAccountId)
                    .put("distinct_id", DevManager.getDev())
                    .put("properties", properties);
            String url = SqSdkCommonDataRam.getInstance().getSqWanConfig().getEventUrl();
            // The request is asynchronous. onResponse does not look at the status code, so a
            // non-2xx reply is treated like a sent event.
            SqHttpUtil.getInstance().postJson(url, event.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SqLogUtil.w("[ThinkingData] " + key + " not sent: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the response releases its connection back to the client's pool.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Catches JSON errors, such as a NaN property value, and anything thrown while reading
            // the config or starting the post.
            SqLogUtil.e("[ThinkingData] " + key + " not sent: " + e);
        }
    }

    @Override
    public void flush() {
        // each event is posted as it is reported: nothing waits here
    }

    @Override
    public void setUserConsent(Map<String, Boolean> consentMap) {
        // For example, {KEY_ALL: false, KEY_SDK: true} gives true. A null map, or neither key set,
        // gives false, because Boolean.TRUE.equals treats a null value as false.
        mConsent = consentMap != null && (Boolean.TRUE.equals(consentMap.get(SdkPrivacy.Key.KEY_ALL))
                || Boolean.TRUE.equals(consentMap.get(SdkPrivacy.Key.KEY_SDK)));
    }
}
