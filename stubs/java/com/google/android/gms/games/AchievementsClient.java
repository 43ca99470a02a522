/*
 * Stand-in for the Play Games v2 achievements client (not served by a registry): unlocked ids
 * and incremented steps are kept per install.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class AchievementsClient {

    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final SharedPreferences sp;

    AchievementsClient(Context context) {
        sp = context.getSharedPreferences("play_games_achievements", Context.MODE_PRIVATE);
    }

    public void unlock(String id) {
        // Unlocks and steps are kept in local preferences per install here, where Play Games sends
        // them to Google for the signed-in player.
        sp.edit().putBoolean("unlocked:" + id, true).apply();
    }

    public synchronized void increment(String id, int numSteps) {
        sp.edit().putInt("steps:" + id, sp.getInt("steps:" + id, 0) + numSteps).apply();
    }

    /**
     * An Intent (ACTION_SHOW) listing them: extra "unlocked" (ids, sorted) and extra "steps" (a
     * Bundle of id to steps).
     */
    public Task<Intent> getAchievementsIntent() {
        ArrayList<String> unlocked = new ArrayList<>();
        Bundle steps = new Bundle();
        for (Map.Entry<String, ?> entry : new TreeMap<>(sp.getAll()).entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("unlocked:")) {
                unlocked.add(key.substring(9));
            } else if (key.startsWith("steps:")) {
                steps.putInt(key.substring(6), (Integer) entry.getValue());
            }
        }
        // Play Games gives an Intent that opens its achievements screen; this one only carries
        // extras.
        return Tasks.forResult(new Intent(ACTION_SHOW).putStringArrayListExtra("unlocked", unlocked).putExtra("steps", steps));
    }
}
