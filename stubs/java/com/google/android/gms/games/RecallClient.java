/*
 * Stand-in for the Play Games v2 recall client (not served by a registry).
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.recall.RecallAccess;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class RecallClient {

    private final Context context;

    RecallClient(Context context) {
        this.context = context;
    }

    /**
     * A fresh recall session id, "playerId.random" like the server auth code.
     */
    public Task<RecallAccess> requestRecallAccess() {
        // Made locally, not issued by Play Games services.
        return Tasks.forResult(new RecallAccess(PlayGames.code(context)));
    }
}
