/* Stand-in for the push SDK's network module (the SDK is outside code that is not served). */
package com.pushwoosh.internal.network;

public final class NetworkModule {
    private static final RequestManager sRequestManager = new RequestManager();

    private NetworkModule() {
    }

    public static RequestManager getRequestManager() {
        return sRequestManager;
    }
}
