/*
 * Holds the multi config as Gson fills it from the server's JSON: the API and WebSocket hosts, an
 * HttpDNS block and one flag.
 */
package com.cyrelia.common.data.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi config the server hands out at activation.
 */
public class MultiConfigBean {

    /**
     * The main API host.
     */
    @SerializedName("host")
    public String host;

    /**
     * The WebSocket host, with its port where it has one.
     */
    @SerializedName("wsHost")
    public String wsHost;

    /**
     * Null when the reply has no httpDns object, because Gson leaves absent fields unset.
     */
    @SerializedName("httpDns")
    public HttpDnsBean httpDns;

    /**
     * False when the key is absent, which is Gson's default for a primitive.
     */
    @SerializedName("cpTestEventsDisabled")
    public boolean cpTestEventsDisabled;

    /**
     * Where the HttpDNS server is (its ips or its host) and the app's credentials there.
     */
    public static class HttpDnsBean {
        @SerializedName("enable")
        public boolean enable;
        @SerializedName("appId")
        public String httpDnsAppId;
        @SerializedName("appKey")
        public String httpDnsAppKey;
        @SerializedName("host")
        public String httpDnsHost;
        @SerializedName("ips")
        public List<String> ips;

        /**
         * Credentials and a server to ask are both needed.
         */
        public boolean is37Valid() {
            // With an app id and key present, either a non-empty ips list or a host is enough;
            // with ips null and no host the result is false.
            return !TextUtils.isEmpty(httpDnsAppId) && !TextUtils.isEmpty(httpDnsAppKey)
                    && (!getIps().isEmpty() || !TextUtils.isEmpty(httpDnsHost));
        }

        public List<String> getIps() {
            // A null list becomes a fresh empty list on every call and is not stored back, so
            // adding to the returned list changes nothing.
            return ips != null ? ips : new ArrayList<>();
        }
    }
}
