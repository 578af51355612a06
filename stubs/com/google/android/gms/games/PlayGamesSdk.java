/* Stand-in for the Play Games Services SDK entry point (a sign-in service, not served as a jar). */
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Log.i(PlayGames.TAG, "initialized for " + context.getPackageName());
    }
}
