/*
 * Adapts the HttpDNS client's exception hook so every report is tagged HTTP_DNS and carries no
 * extra text.
 */
package com.cyrelia.common.exception;

import com.sq.tools.network.httpdns.SqHttpDns;

/**
 * Reports the HttpDNS client's caught exceptions through {@link BuglessAction}.
 */
public class BuglessReporter implements SqHttpDns.ExceptionReporter {

    @Override
    public void report(Throwable e, String msg) {
        BuglessAction.reportCatchException(e, msg, BuglessActionType.HTTP_DNS);
    }
}
