/*
 * Mirrors the settings file's keys through Gson; the fields have getters but no setters, so they
 * keep the file's values.
 */
package com.cyrelia.common.data.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The game's settings: ids, the server base URL, the event receiver URL and the PGS server
 * client id.
 */
public class SqWanConfigBean {

    /**
     * A key missing from the file leaves its getter returning null.
     */
    @SerializedName("gameId")
    private String gameId;
    @SerializedName("partner")
    private String partner;
    @SerializedName("refer")
    private String refer;
    /**
     * UrlSqPlatform appends paths such as "sdk/active/m" directly onto this value, so it must end
     * in a slash.
     */
    @SerializedName("baseUrl")
    private String baseUrl;
    @SerializedName("eventUrl")
    private String eventUrl;
    @SerializedName("pgsServerClientId")
    private String pgsServerClientId;

    public String getGameId() {
        return gameId;
    }

    public String getPartner() {
        return partner;
    }

    public String getRefer() {
        return refer;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getPgsServerClientId() {
        return pgsServerClientId;
    }
}
