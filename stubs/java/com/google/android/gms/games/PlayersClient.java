/*
 * Stand-in for the Play Games v2 players client (not served by a registry): the install's player.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {

    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player(PlayGames.playerId(context)));
    }
}
