/*
 * Keeps at most one OkHttp WebSocket. reconnect closes the old socket and opens a new one from the
 * stored URL and config, and the listener clears the reference when the socket closes or fails.
 * init must run first. Access to mSocket is synchronized because the callbacks arrive on OkHttp
 * threads.
 */
package com.sq.websocket.service;

import android.content.Context;

import com.sq.sdk.tool.util.SqLogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A WebSocket connection (OkHttp) to one URL that carries the {@link ProtocolConfig}'s fields as
 * query parameters, read anew at each connect.
 */
public class SqWebSocket {

    private static final String TAG = "【SqWebSocket】";

    /**
     * Pings every 30 seconds; a missed pong fails the socket, which reaches onFailure.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    private ProtocolConfig mConfig;
    private String mUrl;
    private WebSocket mSocket;

    public void init(Context context, ProtocolConfig config, String url) {
        mConfig = config;
        mUrl = url;
    }

    /**
     * True from a connect until it is closed or fails, so a connection still opening counts.
     */
    public synchronized boolean isConnected() {
        return mSocket != null;
    }

    public synchronized void disconnect() {
        if (mSocket != null) {
            mSocket.close(1000, null);
            // Cleared at once, so isConnected is false before the close completes; closed ignores
            // any later callbacks of this socket.
            mSocket = null;
        }
    }

    /**
     * Closes the current connection, if any, and opens a new one.
     */
    public synchronized void reconnect() {
        disconnect();
        HttpUrl url = HttpUrl.get(mUrl.replaceFirst("^ws", "http")).newBuilder()
                .addQueryParameter("appKey", mConfig.appKey)
                .addQueryParameter("pid", mConfig.pid)
                .addQueryParameter("gid", mConfig.gid)
                .addQueryParameter("timestamp", String.valueOf(mConfig.timestampProvider.get()))
                .addQueryParameter("uid", mConfig.userIdProvider.get())
                .build();
        mSocket = mClient.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                SqLogUtil.d(TAG + "已连接");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with code 1000, so the closing handshake completes.
                webSocket.close(1000, null);
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                SqLogUtil.w(TAG + "连接失败: " + t);
                closed(webSocket);
            }
        });
    }

    private synchronized void closed(WebSocket webSocket) {
        // Only the current socket may clear the field, so a late callback from a replaced socket
        // leaves the new one alone.
        if (webSocket == mSocket) {
            mSocket = null;
        }
    }
}
