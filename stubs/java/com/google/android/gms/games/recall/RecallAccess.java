/*
 * Stand-in for the Play Games recall access (not served by a registry).
 */
package com.google.android.gms.games.recall;

public final class RecallAccess {

    private final String sessionId;

    public RecallAccess(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
