/*
 * Turns SqHttpUtil's callback-based post into a blocking call: the callbacks complete a
 * CompletableFuture, and post waits on it.
 */
package com.sq.tools.network.httpdns.util;

import com.cyrelia.common.net.SqHttpUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The HTTP requests of the HttpDNS client, sent through the SDK's client.
 */
public class VolleyRequest {

    private final SqHttpUtil mHttpUtil;

    public VolleyRequest(SqHttpUtil httpUtil) {
        mHttpUtil = httpUtil;
    }

    /**
     * Posts the form and waits (timeOut ms at most) for the body of a successful answer.
     */
    public String post(String url, Map<String, String> params, int timeOut) throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        mHttpUtil.post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path; a non-2xx code becomes an
                // IOException, handled like a network failure.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    body.complete(r.body().string());
                } catch (IOException e) {
                    body.completeExceptionally(e);
                }
            }
        });
        // Blocks the calling thread, which is why SqHttpDns calls it from its executor. A failure
        // surfaces as ExecutionException, and a slow answer as TimeoutException.
        return body.get(timeOut, TimeUnit.MILLISECONDS);
    }
}
