/*
 * Stand-in for Play Games Services v2 (sign-in and achievements; not served by a registry). The
 * device's player is made once per install and kept in preferences with the sign-in state and
 * the achievements.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.UUID;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity.getApplicationContext());
    }

    public static RecallClient getRecallClient(Activity activity) {
        return new RecallClient(activity.getApplicationContext());
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity.getApplicationContext());
    }

    static SharedPreferences prefs(Context context) {
        // All state lives in this app's preferences, so clearing app data resets the player,
        // unlike a real Play Games account.
        return context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }

    /**
     * The install's player id ("g" and digits), made on first use.
     */
    static synchronized String playerId(Context context) {
        String id = prefs(context).getString("player_id", null);
        if (id == null) {
            id = "g" + Long.toUnsignedString(new SecureRandom().nextLong());
            prefs(context).edit().putString("player_id", id).apply();
        }
        return id;
    }

    /**
     * "playerId.random": a fresh code that names the player.
     */
    static String code(Context context) {
        return playerId(context) + "." + UUID.randomUUID().toString().replace("-", "");
    }
}
