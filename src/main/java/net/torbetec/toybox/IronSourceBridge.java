/*
 * Holds one static Activity reference; each setActivity call replaces it, and passing null clears
 * it.
 */
package net.torbetec.toybox;

import android.app.Activity;

/**
 * Bridge to the ironSource ad SDK. It keeps the activity that the ads are shown from; the ad SDK
 * itself is not in this source.
 */
public final class IronSourceBridge {
    private static Activity sActivity;

    private IronSourceBridge() {
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
