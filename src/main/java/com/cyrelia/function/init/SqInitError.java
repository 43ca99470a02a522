/*
 * Holds an init failure as final fields; the platform hands its code and msg to the game as the
 * init answer. The type is one of the ERROR_ constants and names the failed step.
 */
package com.cyrelia.function.init;

/**
 * Why init failed: the step (one of the ERROR_ constants), a message, the code the game gets and
 * an optional detail.
 */
public class SqInitError {

    /**
     * Values for type; activation failures use ERROR_M_ACTIVE.
     */
    public static final int ERROR_M_ACTIVE = 1;
    public static final int ERROR_SDK_FIRST_AGREEMENT = 2;
    public static final int ERROR_SDK_RESIGN_PRIVACY = 3;

    public final int type;
    public final String msg;
    public final int code;
    public final String detail;

    public SqInitError(int type, String msg, int code, String detail) {
        this.type = type;
        this.msg = msg;
        this.code = code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "SqInitError{type=" + type + ", code=" + code + ", msg=" + msg + ", detail=" + detail + "}";
    }
}
