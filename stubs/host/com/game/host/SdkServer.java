/*
 * Stand-in for the SDK's backend server: in-process on this machine at the host and port of the
 * settings file's base URL. Requests are form posts; replies are {"state":1,"msg":"","data":{...}}.
 * Every answer is computed from the request and what the server keeps in memory. It is also the
 * HttpDNS server (real lookups) that its activation names, and serves the WebSocket
 * wss://<wsHost()>/sub with the key and certificate of the JVM's javax.net.ssl.keyStore.
 */
package com.game.host;

import android.os.Looper;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;

public class SdkServer extends Dispatcher {

    private static SdkServer sInstance;

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final MockWebServer mWss = new MockWebServer();
    private String mHost;
    /** The address the server listens on: the main host, and where HttpDNS queries go. */
    private String mAddress;
    private final SecureRandom mRandom = new SecureRandom();

    /** Events the receiver got, oldest first. */
    public final List<JSONObject> events = new ArrayList<>();
    /** Verification codes sent, by "mobile/type". */
    public final Map<String, String> codes = new HashMap<>();
    /** The newest app version and its update type (1 forced); offered to older apps. */
    public int latestVersionCode = 1;
    public int updateType = 0;
    /** The channel's privacy version, its resign flag, the agreement switch, the permission config. */
    public int privacyVersion = 1;
    public boolean needResignPrivacy = true;
    public boolean userProtocolDisable = false;
    public String permissionPosition = "";
    public List<String> permissions = new ArrayList<>();
    /** Accounts by uid; guest accounts by device; PGS players bound to uids; banned uids. */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    public final Map<String, String> guests = new HashMap<>();
    public final Map<String, String> pgsBindings = new HashMap<>();
    public final List<String> banned = new ArrayList<>();
    public final List<String> pgsSessions = new ArrayList<>();
    /** Privacy answers got, as "dev agree type". */
    public final List<String> privacyConfirms = new ArrayList<>();
    /** The HttpDNS app the server knows; queries must be signed with its key. */
    public final String httpDnsAppId = "dns" + mRandom.nextInt(100_000);
    public final String httpDnsAppKey = Long.toHexString(mRandom.nextLong());
    /** Host names the HttpDNS server answered, in order. */
    public final List<String> resolved = new CopyOnWriteArrayList<>();
    /** Orders by order id: the request's params, the user's uid and, once verified, the purchase token. */
    public final Map<String, JSONObject> orders = new HashMap<>();
    /** WebSocket connections to /sub, oldest first: their query parameters and "open". */
    public final List<Map<String, String>> sockets = new CopyOnWriteArrayList<>();
    /** The game's age rating: icon URL and text ("" for none). */
    public String ageIcon = "";
    public String ageDesc = "";

    /**
     * The server, started on first use and kept for the process.
     */
    public static synchronized SdkServer get() {
        if (sInstance == null) {
            try {
                JSONObject settings = new JSONObject(new String(Files.readAllBytes(
                        Paths.get("src/main/assets/sq_sdk_config.json")), StandardCharsets.UTF_8));
                sInstance = new SdkServer();
                HttpUrl base = HttpUrl.get(settings.getString("baseUrl"));
                InetAddress address = InetAddress.getByName(base.host());
                sInstance.mServer.setDispatcher(sInstance);
                sInstance.mServer.start(address, base.port());
                sInstance.mWss.useHttps(SSLContext.getDefault().getSocketFactory(), false);
                sInstance.mWss.setDispatcher(sInstance);
                sInstance.mWss.start(address, 0);
                sInstance.mHost = base.host();
                sInstance.mAddress = address.getHostAddress();
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
        }
        return sInstance;
    }

    private SdkServer() {
        mRoutes.put("/sdk/active/m", this::mActive);
        mRoutes.put("/sdk/active/s", this::sActive);
        mRoutes.put("/sdk/privacy/confirm", p -> {
            privacyConfirms.add(p.get("dev") + " " + p.get("agree") + " " + p.get("type"));
            return ok(null);
        });
        mRoutes.put("/user/guest/login", this::guestLogin);
        mRoutes.put("/user/token/check", p -> {
            JSONObject account = accounts.get(p.get("uid"));
            return account != null && account.getString("token").equals(p.get("token"))
                    ? account(p.get("uid"), false) : reply(2, "token invalid", null);
        });
        mRoutes.put("/oauth/pgs/login", this::pgsLogin);
        mRoutes.put("/oauth/pgs/check_bind", p -> pgsBind(p, false));
        mRoutes.put("/oauth/pgs/bind", p -> pgsBind(p, true));
        mRoutes.put("/oauth/pgs/session_report", p -> {
            pgsSessions.add(p.get("session_id"));
            return ok(null);
        });
        mRoutes.put("/user/safety_bind/send", p -> sendCode(p));
        mRoutes.put("/user/anti_addiction/code", p -> sendCode(p));
        mRoutes.put("/user/safety_bind/verify", p -> {
            String sent = codes.get(p.get("uuid") + "/" + p.get("type"));
            if (sent == null || !sent.equals(p.get("code"))) {
                return reply(0, "wrong verification code", null);
            }
            codes.remove(p.get("uuid") + "/" + p.get("type"));
            return ok(null);
        });
        mRoutes.put("/httpdns/resolve", p -> resolve(p));
        mRoutes.put("/pay/order/create", this::createOrder);
        mRoutes.put("/pay/purchase/verify", this::verifyPurchase);
        mRoutes.put("/sdk/age_appropriate/config", p -> ok(new JSONObject().put("icon", ageIcon).put("desc", ageDesc)));
    }

    /** Host and port of the WebSocket server. */
    public String wsHost() {
        return mHost + ":" + mWss.getPort();
    }

    private String mActive(Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject()
                .put("multi", new JSONObject().put("host", mAddress).put("wsHost", wsHost())
                        .put("httpDns", new JSONObject().put("enable", true).put("appId", httpDnsAppId)
                                .put("appKey", httpDnsAppKey).put("ips", new JSONArray().put(mAddress + ":" + mServer.getPort()))))
                .put("event", new JSONObject().put("custom_retention_event", new JSONArray().put("7")));
        if (latestVersionCode > Integer.parseInt(p.get("version"))) {
            data.put("update", new JSONObject().put("type", updateType).put("version_code", latestVersionCode)
                    .put("url", "https://store.example/app").put("title", "v" + latestVersionCode)
                    .put("content", "Version " + latestVersionCode + " is out"));
        }
        return ok(data);
    }

    private String sActive(Map<String, String> p) throws Exception {
        return ok(new JSONObject().put("privacy_version", privacyVersion)
                .put("need_resign_privacy", needResignPrivacy)
                .put("switch", new JSONObject().put("user_protocol_disable", userProtocolDisable))
                .put("permission", new JSONObject().put("position", permissionPosition)
                        .put("permissions", new JSONArray(permissions))));
    }

    private String account(String uid, boolean register) throws Exception {
        if (banned.contains(uid)) {
            return reply(3, "account banned", null);
        }
        return ok(new JSONObject(accounts.get(uid).toString()).put("is_register", register).put("guest_limit", 1));
    }

    private String newAccount(String type) throws Exception {
        String uid = String.valueOf(100001 + accounts.size());
        accounts.put(uid, new JSONObject().put("uid", uid).put("token", Long.toHexString(mRandom.nextLong()))
                .put("uname", type + uid).put("login_type", type));
        return uid;
    }

    /** The account the request's token belongs to, or null. */
    private String byToken(String token) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("token").equals(token)) {
                return account.optString("uid");
            }
        }
        return null;
    }

    private String guestLogin(Map<String, String> p) throws Exception {
        String uid = guests.get(p.get("dev"));
        boolean register = uid == null;
        if (register) {
            uid = newAccount("guest");
            guests.put(p.get("dev"), uid);
        }
        return account(uid, register);
    }

    private String pgsLogin(Map<String, String> p) throws Exception {
        String code = p.get("auth_code");
        if (code == null || !code.contains(".")) {
            return reply(0, "invalid auth code", null);
        }
        String uid = pgsBindings.get(code.substring(0, code.indexOf('.')));
        if (uid == null) {
            return ok(new JSONObject().put("should_login", true).put("uid", -1));
        }
        return banned.contains(uid) ? reply(3, "account banned", null)
                : ok(new JSONObject(accounts.get(uid).toString()).put("login_type", "pgs"));
    }

    private String pgsBind(Map<String, String> p, boolean bind) throws Exception {
        String uid = byToken(p.get("token"));
        String code = p.get("auth_code");
        if (uid == null || code == null || !code.contains(".")) {
            return reply(0, uid == null ? "not logged in" : "invalid auth code", null);
        }
        String player = code.substring(0, code.indexOf('.'));
        String bound = pgsBindings.get(player);
        if (bind) {
            pgsBindings.put(player, uid);
            return ok(new JSONObject().put("is_first_bind", bound == null));
        }
        return ok(new JSONObject().put("is_bind", bound != null).put("is_self", uid.equals(bound)));
    }

    private String createOrder(Map<String, String> p) throws Exception {
        String uid = byToken(p.get("token"));
        if (uid == null || p.get("moid") == null || p.get("product_id") == null) {
            return reply(0, uid == null ? "not logged in" : "order incomplete", null);
        }
        String id = "order" + Long.toHexString(mRandom.nextLong());
        orders.put(id, new JSONObject(p).put("uid", uid));
        return ok(new JSONObject().put("order_id", id));
    }

    /**
     * Google's purchase data (the signature can't be checked here: Google's key isn't had) must be
     * purchased, of the order's product and user, with a token not verified before.
     */
    private String verifyPurchase(Map<String, String> p) throws Exception {
        JSONObject order = orders.get(p.get("order_id"));
        JSONObject proof;
        JSONObject data;
        try {
            proof = new JSONObject(p.get("verify_token"));
            data = new JSONObject(proof.getString("purchaseData"));
        } catch (Exception e) {
            return reply(0, "unknown purchase", null);
        }
        String token = data.optString("purchaseToken");
        for (JSONObject other : orders.values()) {
            if (token.equals(other.optString("purchase_token"))) {
                return reply(0, "purchase already verified", null);
            }
        }
        if (order == null || !order.getString("uid").equals(byToken(p.get("token")))
                || data.optInt("purchaseState", -1) != 0 || !token.equals(proof.optString("token"))
                || !order.getString("product_id").equals(proof.optString("productId"))) {
            return reply(0, "purchase refused", null);
        }
        order.put("purchase_token", token);
        return ok(new JSONObject().put("order_id", p.get("order_id")).put("moid", order.getString("moid")));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getRequestUrl().encodedPath().equals("/sub")) {
            return subscribe(request.getRequestUrl());
        }
        // each reply ends its connection, so every request resolves its host anew
        return answer(request).setHeader("Connection", "close");
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String body = request.getBody().readUtf8();
        if (path.equals("/event/receiver")) {
            try {
                events.add(new JSONObject(body));
            } catch (Exception e) {
                return new MockResponse().setResponseCode(400);
            }
            return new MockResponse().setBody("{\"code\":0}");
        }
        Route route = mRoutes.get(path);
        if (route == null) {
            return new MockResponse().setResponseCode(404);
        }
        Map<String, String> params = new HashMap<>();
        HttpUrl form = HttpUrl.get("http://form/?" + body);
        for (String name : form.queryParameterNames()) {
            params.put(name, form.queryParameter(name));
        }
        try {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(route.answer(params));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** One API: the reply to a request's form params. */
    interface Route {
        String answer(Map<String, String> params) throws Exception;
    }

    /** Events of that name the receiver got. */
    public synchronized List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.optString("event_name"))) {
                found.add(event);
            }
        }
        return found;
    }

    private String sendCode(Map<String, String> p) {
        if (p.get("mobile") == null || p.get("mobile").isEmpty()) {
            return reply(0, "mobile missing", null);
        }
        String code = String.format("%06d", mRandom.nextInt(1_000_000));
        codes.put(p.get("mobile") + "/" + p.get("type"), code);
        System.out.println("[server] code " + code + " sent to " + p.get("mobile"));
        return ok(null);
    }

    /** Looks up each host asked (comma separated) for a correctly signed query. */
    private String resolve(Map<String, String> p) {
        String sign = ByteString.encodeUtf8(p.get("appid") + p.get("host") + p.get("t") + httpDnsAppKey).md5().hex();
        if (!httpDnsAppId.equals(p.get("appid")) || !sign.equals(p.get("sign"))) {
            return reply(0, "bad sign", null);
        }
        JSONObject answers = new JSONObject();
        for (String host : p.get("host").split(",")) {
            try {
                JSONArray ips = new JSONArray();
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    ips.put(address.getHostAddress());
                }
                answers.put(host, ips);
                resolved.add(host);
                System.out.println("[server] httpdns " + host + " -> " + ips);
            } catch (Exception e) {
                System.out.println("[server] httpdns: " + e);
            }
        }
        return ok(answers);
    }

    private MockResponse subscribe(HttpUrl url) {
        Map<String, String> socket = new ConcurrentHashMap<>();
        for (String name : url.queryParameterNames()) {
            socket.put(name, String.valueOf(url.queryParameter(name)));
        }
        socket.put("open", "false");
        sockets.add(socket);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                socket.put("open", "true");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                socket.put("open", "false");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                socket.put("open", "false");
            }
        });
    }

    static String ok(JSONObject data) {
        return reply(1, "", data);
    }

    static String reply(int state, String msg, JSONObject data) {
        try {
            return new JSONObject().put("state", state).put("msg", msg)
                    .put("data", data != null ? data : new JSONObject()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (10 s at most).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
