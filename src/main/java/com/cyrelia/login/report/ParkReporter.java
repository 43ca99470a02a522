/*
 * Logs and reports Park authorization events; the caller's params map goes to EventReporter as it
 * is.
 */
package com.cyrelia.login.report;

import com.cyrelia.common.report.EventReporter;
import com.sq.sdk.tool.util.SqLogUtil;

import java.util.Map;

/**
 * Reports the Park authorization's events.
 */
public class ParkReporter {

    public static final String EVENT_AUTH_PAGE_FAIL = "park_app_auth_page_fail";

    private ParkReporter() {
    }

    public static void reportAppAuthPageFail(Map<String, Object> params) {
        SqLogUtil.w("【PARK AUTH】" + EVENT_AUTH_PAGE_FAIL + " " + params);
        EventReporter.getInstance().report(EVENT_AUTH_PAGE_FAIL, params);
    }
}
