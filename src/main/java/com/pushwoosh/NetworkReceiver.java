/*
 * Listens for connectivity broadcasts and, once the active network reports it is connected,
 * re-sends every request held in the store returned by y.d() through the shared RequestManager.
 * Each request gets a callback built by k.a from the store and that request. access$3100 removes
 * an entry from the store by its a() key once a result arrives.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.a.y;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.b;
import com.pushwoosh.internal.network.h;

import java.util.List;

public class NetworkReceiver
    extends BroadcastReceiver
{
    // Drops a stored request once it was sent, unless it failed with a retryable network error
    static void access$3100(h requestStorage, a request, Result result)
    {
        // A failure with a null exception also fails the instanceof test, so it removes the entry
        // too; only a b failure leaves the request stored for a later connected broadcast.
        if (result.isSuccess() || !(result.getException() instanceof b)) {
            requestStorage.a(request.a());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when there is no default network, so the null check
            // must come before isConnected.
            if ((networkInfo != null) && (networkInfo.isConnected()))
            {
                h requestStorage = y.d();
                List<a> pendingRequests = requestStorage.a();
                if (!pendingRequests.isEmpty())
                {
                    RequestManager requestManager = NetworkModule.getRequestManager();
                    if (requestManager != null)
                    {
                        for (a request : pendingRequests)
                        {
                            requestManager.sendRequest(request, k.a(requestStorage, request));
                        }
                    }
                }
            }
        }
    }
}
