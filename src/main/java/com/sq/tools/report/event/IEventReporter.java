/*
 * One event channel: init it with a context, then set the account id, the fixed and dynamic super
 * properties and consent, report named events with property maps, and flush.
 */
package com.sq.tools.report.event;

import android.content.Context;

import java.util.Map;

/**
 * An event reporting channel.
 */
public interface IEventReporter {

    void init(Context context);

    void setAccountId(String accountId);

    void setSuperProperties(Map<String, Object> map);

    void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker);

    void report(String key, Map<String, Object> map);

    void flush();

    void setUserConsent(Map<String, Boolean> consentMap);

    /**
     * Gives properties whose values are read when each event is made.
     */
    interface DynamicSuperPropertiesTracker {
        Map<String, Object> getDynamicSuperProperties();
    }
}
