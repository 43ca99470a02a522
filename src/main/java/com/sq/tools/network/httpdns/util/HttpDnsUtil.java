/*
 * Extracts a URL's host through OkHttp's HttpUrl, which returns it lowercased and, for
 * international names, in ASCII form.
 */
package com.sq.tools.network.httpdns.util;

import okhttp3.HttpUrl;

/**
 * URL helpers of the HttpDNS client.
 */
public class HttpDnsUtil {

    private HttpDnsUtil() {
    }

    /**
     * The host of an http(s) URL, or null when it is not one.
     */
    public static String getHost(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl != null ? httpUrl.host() : null;
    }
}
