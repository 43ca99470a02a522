/*
 * Builds every server URL by appending a fixed path to one base URL, and keeps each URL both in a
 * public static field and in a name-to-URL map. The static initializer loads from the settings
 * file's base URL the first time the class is used. load can be called again later to point every
 * URL at another base.
 */
package com.cyrelia.common.net;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's API and page URLs, each built from the settings' base URL when they are loaded.
 */
public class UrlSqPlatform {

    /**
     * Each field holds the URL from the most recent load.
     */
    public static String M_ACTIVE;
    public static String S_ACTIVE;
    public static String PRIVACY_CONFIRM;
    public static String GUEST_LOGIN;
    public static String TOKEN_CHECK;
    public static String SAFETY_BIND_SEND;
    public static String SAFETY_BIND_VERIFY;
    public static String ANTI_ADDICTION_CODE;
    public static String OAUTH_PGS_LOGIN;
    public static String OAUTH_PGS_CHECK_BIND;
    public static String OAUTH_PGS_BIND;
    public static String OAUTH_PGS_SESSION_REPORT;
    public static String PAY_ORDER_CREATE;
    public static String PAY_PURCHASE_VERIFY;
    public static String CUSTOMER_SERVICE_V3;
    public static String MANAGE_ACCOUNT;
    public static String GAME_HALL_HOME;
    public static String GAME_HALL_BANNER;
    public static String GAME_HALL_BOARD;
    public static String AGE_APPROPRIATE_CONFIG;

    /**
     * Insertion-ordered, so getAllApis lists the APIs in the order load registers them.
     */
    private static final Map<String, String> sApis = new LinkedHashMap<>();

    static {
        // Runs on first use of the class and creates SqSdkCommonDataRam, so a missing settings
        // file surfaces here as a class initialization error.
        load(SqSdkCommonDataRam.getInstance().getSqWanConfig().getBaseUrl());
    }

    private UrlSqPlatform() {
    }

    public static synchronized void load(String baseUrl) {
        // Cleared first so the map holds only this base's URLs; every field is reassigned below,
        // so no field keeps an old base.
        sApis.clear();
        // Each call registers the name in the map and returns the same URL for the field, so the
        // field and the map entry always match.
        M_ACTIVE = api("M_ACTIVE", baseUrl + "sdk/active/m");
        S_ACTIVE = api("S_ACTIVE", baseUrl + "sdk/active/s");
        PRIVACY_CONFIRM = api("PRIVACY_CONFIRM", baseUrl + "sdk/privacy/confirm");
        GUEST_LOGIN = api("GUEST_LOGIN", baseUrl + "user/guest/login");
        TOKEN_CHECK = api("TOKEN_CHECK", baseUrl + "user/token/check");
        SAFETY_BIND_SEND = api("SAFETY_BIND_SEND", baseUrl + "user/safety_bind/send");
        SAFETY_BIND_VERIFY = api("SAFETY_BIND_VERIFY", baseUrl + "user/safety_bind/verify");
        ANTI_ADDICTION_CODE = api("ANTI_ADDICTION_CODE", baseUrl + "user/anti_addiction/code");
        OAUTH_PGS_LOGIN = api("OAUTH_PGS_LOGIN", baseUrl + "oauth/pgs/login");
        OAUTH_PGS_CHECK_BIND = api("OAUTH_PGS_CHECK_BIND", baseUrl + "oauth/pgs/check_bind");
        OAUTH_PGS_BIND = api("OAUTH_PGS_BIND", baseUrl + "oauth/pgs/bind");
        OAUTH_PGS_SESSION_REPORT = api("OAUTH_PGS_SESSION_REPORT", baseUrl + "oauth/pgs/session_report");
        PAY_ORDER_CREATE = api("PAY_ORDER_CREATE", baseUrl + "pay/order/create");
        PAY_PURCHASE_VERIFY = api("PAY_PURCHASE_VERIFY", baseUrl + "pay/purchase/verify");
        CUSTOMER_SERVICE_V3 = api("CUSTOMER_SERVICE_V3", baseUrl + "web/customer_service");
        MANAGE_ACCOUNT = api("MANAGE_ACCOUNT", baseUrl + "web/account");
        GAME_HALL_HOME = api("GAME_HALL_HOME", baseUrl + "web/hall");
        GAME_HALL_BANNER = api("GAME_HALL_BANNER", baseUrl + "web/hall/banner");
        GAME_HALL_BOARD = api("GAME_HALL_BOARD", baseUrl + "web/hall/board");
        AGE_APPROPRIATE_CONFIG = api("AGE_APPROPRIATE_CONFIG", baseUrl + "sdk/age_appropriate/config");
    }

    /**
     * Stores into the map as a side effect and returns the URL unchanged, which lets each
     * assignment in load register and set in one step.
     */
    private static String api(String name, String url) {
        sApis.put(name, url);
        return url;
    }

    /**
     * Each API's name and URL.
     */
    public static synchronized Map<String, String> getAllApis() {
        // Returns a copy taken under the lock, so a later load does not change a caller's copy and
        // a caller's edits do not reach the registry.
        return new LinkedHashMap<>(sApis);
    }
}
