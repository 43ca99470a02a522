/*
 * Builds a form post to the SDK server from the common parameters, the current user's token and
 * the caller's own parameters, sends it through SqHttpUtil, and decodes the JSON reply. Every
 * outcome reaches the callback on the UI thread: success with the parsed data, a server error for
 * any state other than success, or a request error for transport failures, HTTP errors and
 * unreadable replies.
 */
package com.cyrelia.common.net.sq;

import android.content.Context;

import com.cyrelia.common.net.SqHttpUtil;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.sqnetwork.voly.VolleyError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A form post to the SDK's server with the common parameters and the current user's token. The reply
 * {"state":1,"msg":"","data":{...}} is parsed with Gson and answered on the UI thread.
 */
public class SqRequest {

    private final String mUrl;
    private final Map<String, String> mParams = new HashMap<>();

    private SqRequest(String url) {
        mUrl = url;
    }

    public static SqRequest of(String url) {
        return new SqRequest(url);
    }

    public SqRequest addParam(String key, Object value) {
        // A null value is kept as null and later skipped by SqHttpUtil, so that key is not sent at
        // all.
        mParams.put(key, value == null ? null : String.valueOf(value));
        return this;
    }

    public <T> void post(SqHttpCallback<T> callback, Class<T> dataClass) {
        Context context = SQContextWrapper.getApplicationContext();
        // The common parameters are copied into a new map before anything is added to them.
        Map<String, String> params = new HashMap<>(UrlUtil.getCommonParam(context));
        UserInfo user = UserInfoManager.getInstance().getCurrentUser();
        // With no current user, the token is sent as an empty string.
        params.put("token", user != null ? user.token : "");
        // Added last, so a caller's parameter overrides a common one, or the token, that has the
        // same name.
        params.putAll(mParams);
        // Logs only the caller's parameters, not the common ones or the token.
        SqLogUtil.d("[SqRequest] " + mUrl + " " + mParams);
        SqHttpUtil.getInstance().post(mUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call that got no response at all is reported with status -1 and the
                // IOException wrapped.
                fail(callback, -1, e.toString(), new VolleyError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response on every path, which OkHttp needs in
                // order to release the connection.
                try (Response r = response) {
                    String body = r.body() != null ? r.body().string() : "";
                    // Any non-2xx status, e.g. 500, becomes a request error carrying that status
                    // before the body is parsed.
                    if (!r.isSuccessful()) {
                        fail(callback, r.code(), "HTTP " + r.code(), new VolleyError("HTTP " + r.code()));
                        return;
                    }
                    JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
                    // A reply with no state, or one that is not a JSON object, throws here and is
                    // handled by the catch as a bad reply.
                    int state = reply.get("state").getAsInt();
                    String msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : "";
                    if (state != ServerState.SUCCESS) {
                        ThreadHelper.getInstance().postRunInUiThread(() -> callback.onSeverError(state, msg));
                        return;
                    }
                    // Data is null when the caller passes Void.class or the reply has no data key,
                    // so {"state":1} leads to onSuccess(null).
                    T data = dataClass == Void.class || !reply.has("data") ? null
                            : new Gson().fromJson(reply.get("data"), dataClass);
                    ThreadHelper.getInstance().postRunInUiThread(() -> callback.onSuccess(data));
                } catch (Exception e) {
                    // The status here is the HTTP one, usually 200, because the server answered
                    // but its body could not be decoded.
                    fail(callback, response.code(), "bad reply: " + e, new VolleyError(e));
                }
            }
        });
    }

    /**
     * Posts to the UI thread so that request errors arrive on the same thread as the other
     * outcomes.
     */
    private static <T> void fail(SqHttpCallback<T> callback, int status, String msg, VolleyError error) {
        ThreadHelper.getInstance().postRunInUiThread(() -> callback.onRequestError(status, msg, error));
    }
}
