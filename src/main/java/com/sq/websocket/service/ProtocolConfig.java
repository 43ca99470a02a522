/*
 * Public, mutable fields filled by the caller; SqWebSocket calls the two Suppliers each time it
 * builds its URL.
 */
package com.sq.websocket.service;

import java.util.function.Supplier;

/**
 * What the WebSocket connection carries: the app key, partner id and game id, and the time and the
 * user id, both read at each connect.
 */
public class ProtocolConfig {
    public String appKey;
    public String pid;
    public String gid;
    public Supplier<Long> timestampProvider;
    public Supplier<String> userIdProvider;
}
