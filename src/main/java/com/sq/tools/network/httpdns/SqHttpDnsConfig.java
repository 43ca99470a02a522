/*
 * Immutable settings that SqHttpDns reads directly through package-private fields; build() copies
 * the Builder's fields once.
 */
package com.sq.tools.network.httpdns;

import java.util.ArrayList;
import java.util.List;

/**
 * Where SqHttpDns asks (the DNS server's ips, then its host, each may carry a port), the app's
 * credentials there, the request timeout and whether HttpDNS is on.
 */
public class SqHttpDnsConfig {

    final String appId;
    final String appKey;
    final int timeOut;
    final List<String> dnsServerIps;
    final String dnsServerHost;
    final boolean enable;

    private SqHttpDnsConfig(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        timeOut = builder.timeOut;
        // The list is kept by reference, so changes made to it after build still show.
        dnsServerIps = builder.dnsServerIps;
        dnsServerHost = builder.dnsServerHost;
        enable = builder.enable;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        /**
         * Each server gets 5000 ms by default.
         */
        private int timeOut = 5000;
        /**
         * The list is empty by default, so only dnsServerHost is asked unless ips are set.
         */
        private List<String> dnsServerIps = new ArrayList<>();
        private String dnsServerHost;
        /**
         * Off by default: a config built without enable(true) leaves every host to the system
         * resolver.
         */
        private boolean enable;

        /**
         * appId is sent with each query; appKey only enters the MD5 sign.
         */
        public Builder setSecretInfo(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
            return this;
        }

        /**
         * Milliseconds one DNS server gets to answer.
         */
        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setDnsServerIps(List<String> ips) {
            this.dnsServerIps = ips;
            return this;
        }

        public Builder setDnsServerHost(String host) {
            this.dnsServerHost = host;
            return this;
        }

        public Builder enable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public SqHttpDnsConfig build() {
            return new SqHttpDnsConfig(this);
        }
    }
}
