/*
 * Stand-in for Play Games Services' GamesSignInClient (a sign-in service, not served as a jar).
 * The device is not signed in at first; signIn() signs it in with no UI.
 */
package com.google.android.gms.games;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
    private static final String KEY_SIGNED_IN = "signed_in";
    private final SharedPreferences mDeviceState;

    GamesSignInClient(SharedPreferences deviceState) {
        mDeviceState = deviceState;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(mDeviceState.getBoolean(KEY_SIGNED_IN, false)));
    }

    /**
     * Succeeds at once with no UI; Play Games may show sign-in UI or fail.
     */
    public Task<AuthenticationResult> signIn() {
        mDeviceState.edit().putBoolean(KEY_SIGNED_IN, true).apply();
        Log.i(PlayGames.TAG, "signed in");
        return isAuthenticated();
    }
}
