/*
 * Wraps one shared OkHttp client for the SDK's requests, with fixed timeouts and HttpDNS as its
 * resolver. Both post methods enqueue the call and return at once; the caller's callback later
 * receives the response or the failure.
 */
package com.cyrelia.common.net;

import com.sq.tools.network.httpdns.SqHttpDns;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's HTTP client. Hosts that HttpDNS takes over are resolved by {@link SqHttpDns}, the
 * others by the system.
 */
public class SqHttpUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final SqHttpUtil sInstance = new SqHttpUtil();

    /**
     * A single client serves every call so connections and threads are pooled; connecting may take
     * up to 10 s and each read up to 15 s before the call fails.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .dns(SqHttpDns.getInstance())
            .build();

    private SqHttpUtil() {
    }

    public static SqHttpUtil getInstance() {
        return sInstance;
    }

    /**
     * Posts the params as a form; the answer reaches the callback on OkHttp's thread.
     */
    public void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null key or value are dropped rather than posted, so
            // SqRequest.addParam(key, null) sends nothing for that key.
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        mClient.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }

    public void postJson(String url, String json, Callback callback) {
        // The body is sent as UTF-8 JSON text exactly as given; nothing here checks that it is
        // valid JSON.
        mClient.newCall(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build())
                .enqueue(callback);
    }
}
