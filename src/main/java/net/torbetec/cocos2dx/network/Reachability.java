/*
 * Tracks whether a network is connected in one static flag. init takes a snapshot from the active
 * network, and between onResume and onPause a default network callback sets the flag on
 * onAvailable and clears it on onLost. Both lifecycle methods are guarded, so repeated calls
 * neither register a second callback nor unregister one that is not there.
 */
package net.torbetec.cocos2dx.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Whether a network is connected. The state is read at init and kept current between onResume and
 * onPause by a default network callback.
 */
public final class Reachability {
    private static ConnectivityManager sConnectivityManager;
    /**
     * Volatile because the network callback writes it on a system thread while callers read it on
     * their own threads.
     */
    private static volatile boolean sConnected;
    private static ConnectivityManager.NetworkCallback sNetworkCallback;

    private Reachability() {
    }

    public static void init(Context context) {
        // A callback still registered with an earlier manager stops following first.
        onPause();
        sConnectivityManager = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = sConnectivityManager == null ? null : sConnectivityManager.getActiveNetworkInfo();
        sConnected = networkInfo != null && networkInfo.isConnected();
    }

    public static void onResume() {
        if (sConnectivityManager == null || sNetworkCallback != null) {
            return;
        }

        sNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                sConnected = true;
            }

            @Override
            public void onLost(Network network) {
                sConnected = false;
            }
        };
        sConnectivityManager.registerDefaultNetworkCallback(sNetworkCallback);
    }

    public static void onPause() {
        if (sConnectivityManager == null || sNetworkCallback == null) {
            return;
        }

        sConnectivityManager.unregisterNetworkCallback(sNetworkCallback);
        // Cleared so that the next onResume registers a fresh callback, since the guard in
        // onResume checks exactly this field.
        sNetworkCallback = null;
    }
}
