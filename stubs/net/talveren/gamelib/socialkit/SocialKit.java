/*
 * Stand-in for the gamelib SocialKit (social-network sign-in and sharing, a sign-in service that
 * is not served). No social sign-in runs here, so a result handed to it is only logged.
 */
package net.talveren.gamelib.socialkit;

import android.content.Intent;
import android.util.Log;

public final class SocialKit {
    private static final String TAG = "SocialKit";

    private SocialKit() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activity result: request " + requestCode + ", result " + resultCode + ", data " + data);
    }
}
