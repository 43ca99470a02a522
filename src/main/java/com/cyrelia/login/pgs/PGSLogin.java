/*
 * Checks whether the player is already signed in to Play Games and signs in only if not. It then
 * asks for a server auth code for the configured server client id and passes it on with the
 * package name. A sign-in that fails or ends signed out is reported as a cancel, and a failed code
 * request as an error with code -1.
 */
package com.cyrelia.login.pgs;

import android.app.Activity;

import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.login.base.ILogin;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;

/**
 * The PGS login plugin: signs the player in to Play Games (at once when already signed in) and
 * hands on a server auth code for the SDK's server.
 */
public class PGSLogin implements ILogin {

    private static final String MERCHANT = "pgs";

    @Override
    public void login(Activity activity, LoginCallback callback) {
        GamesSignInClient client = PlayGames.getGamesSignInClient(activity);
        // A failed check counts as signed out, so signIn still runs.
        client.isAuthenticated().addOnCompleteListener(known -> {
            if (known.isSuccessful() && known.getResult().isAuthenticated()) {
                requestCode(activity, client, callback);
                return;
            }
            client.signIn().addOnCompleteListener(signIn -> {
                if (signIn.isSuccessful() && signIn.getResult().isAuthenticated()) {
                    requestCode(activity, client, callback);
                } else {
                    callback.onCancel(MERCHANT);
                }
            });
        });
    }

    private static void requestCode(Activity activity, GamesSignInClient client, LoginCallback callback) {
        String clientId = SqSdkCommonDataRam.getInstance().getSqWanConfig().getPgsServerClientId();
        // false is the library's forceRefreshToken flag, so no refresh token is forced.
        client.requestServerSideAccess(clientId, false).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callback.onSuccess(MERCHANT, activity.getPackageName(), task.getResult());
            } else {
                callback.onError(MERCHANT, -1, String.valueOf(task.getException()));
            }
        });
    }
}
