/*
 * Groups the string keys of stored login values by feature, in nested interfaces such as
 * SafetyBind.
 */
package com.privoza.login.base;

/**
 * Names the login module keeps its values under.
 */
public interface PlatformConstants {

    interface SafetyBind {
        /**
         * How many bind-phone codes were sent since the last successful verify.
         */
        String BIND_PHONE_SEND_TIMES = "bind_phone_send_times";
    }
}
