/*
 * Stand-in for the AppsFlyer SDK's log sources (not served by a registry).
 */
package com.appsflyer.internal;

/**
 * Where a log line comes from; registerClient is the install-referrer client.
 */
public enum AFg1aSDK {
    registerClient
}
