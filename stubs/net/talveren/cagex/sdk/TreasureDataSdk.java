/*
 * Stand-in for the cagex Treasure Data SDK (analytics, an outside service that is not served): it
 * opens an analytics session and logs its length when it ends.
 */
package net.talveren.cagex.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public final class TreasureDataSdk {
    private static final String TAG = "TreasureData";
    private static final long NO_SESSION = -1L;
    private static long sSessionStart = NO_SESSION;

    private TreasureDataSdk() {
    }

    /** Starts a session unless one is open. */
    public static synchronized void initialize(Context context) {
        if (sSessionStart != NO_SESSION) {
            return;
        }
        sSessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    /** Opens a session again after onPause; one that is open is kept. */
    public static synchronized void onResume() {
        if (sSessionStart != NO_SESSION) {
            return;
        }
        sSessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session resumed");
    }

    /** Ends the open session. */
    public static synchronized void onPause() {
        if (sSessionStart == NO_SESSION) {
            return;
        }
        Log.i(TAG, "session ended after " + (SystemClock.elapsedRealtime() - sSessionStart) + " ms");
        sSessionStart = NO_SESSION;
    }
}
