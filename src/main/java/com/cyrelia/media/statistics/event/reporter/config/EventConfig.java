/*
 * Event config filled by Gson; DEFAULT has no list, so getCustomRetentionEvent returns null for
 * it.
 */
package com.cyrelia.media.statistics.event.reporter.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Which media events to report: the retention days beyond day 2 and 3.
 */
public class EventConfig {

    public static final EventConfig DEFAULT = new EventConfig();

    @SerializedName("custom_retention_event")
    private List<String> customRetentionEvent;

    public List<String> getCustomRetentionEvent() {
        return customRetentionEvent;
    }
}
