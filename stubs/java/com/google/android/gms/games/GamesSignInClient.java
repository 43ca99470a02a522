/*
 * Stand-in for the Play Games v2 sign-in client (not served by a registry). The device's player
 * is not signed in until signIn() (the user accepts the prompt); that state is kept per install.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {

    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        // Reads a saved flag rather than asking Play Games services.
        return Tasks.forResult(new AuthenticationResult(PlayGames.prefs(context).getBoolean("signed_in", false)));
    }

    /**
     * The sign-in prompt: the user declines it when the install's "decline_sign_in" answer is set
     * (the device's part, played by a test or the host runner), else accepts.
     */
    public Task<AuthenticationResult> signIn() {
        boolean accepted = !PlayGames.prefs(context).getBoolean("decline_sign_in", false);
        if (accepted) {
            PlayGames.prefs(context).edit().putBoolean("signed_in", true).apply();
        }
        return Tasks.forResult(new AuthenticationResult(accepted));
    }

    /**
     * A server auth code "playerId.random" for the signed-in player; fails when not signed in or
     * without a server client id.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!PlayGames.prefs(context).getBoolean("signed_in", false)) {
            return Tasks.forException(new IllegalStateException("Player is not signed in"));
        }
        if (TextUtils.isEmpty(serverClientId)) {
            return Tasks.forException(new IllegalArgumentException("No server client id"));
        }
        // Real Play Games returns a server auth code that a backend exchanges with Google; this
        // one cannot be exchanged.
        return Tasks.forResult(PlayGames.code(context));
    }
}
