/*
 * Stand-in for the push SDK's request manager and its server (outside code and a server that
 * cannot be had). With a connected network the stand-in server accepts the request and logs it;
 * without one the send fails with the retryable network error.
 */
package com.pushwoosh.internal.network;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

public final class RequestManager {
    private static final String TAG = "PushServer";

    RequestManager() {
    }

    public void sendRequest(a request, Callback callback) {
        if (!isConnected()) {
            callback.process(Result.failure(new b("no connected network")));
            return;
        }
        Log.i(TAG, "accepted " + request);
        callback.process(Result.success());
    }

    /** The SDK is not handed a context here, so it asks the running application. */
    private static boolean isConnected() {
        final Application application = ActivityThread.currentApplication();
        final ConnectivityManager connectivityManager = application == null ? null
                : (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
