/*
 * Eager singleton holding activation's event config; the getter returns null before activation or
 * when the answer had no event.
 */
package com.cyrelia.media.statistics.event.reporter.config;

/**
 * Holds the event config that activation hands out.
 */
public class EventConfigManager {

    private static final EventConfigManager sInstance = new EventConfigManager();

    private EventConfig mEventConfig;

    public static EventConfigManager getInstance() {
        return sInstance;
    }

    public EventConfig getEventConfig() {
        return mEventConfig;
    }

    public void setEventConfig(EventConfig eventConfig) {
        mEventConfig = eventConfig;
    }
}
