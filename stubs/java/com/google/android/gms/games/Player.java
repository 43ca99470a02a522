/*
 * Stand-in for the Play Games player (not served by a registry).
 */
package com.google.android.gms.games;

public final class Player {

    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * "Player" and the id's last four digits.
     */
    public String getDisplayName() {
        return "Player" + playerId.substring(Math.max(1, playerId.length() - 4));
    }
}
