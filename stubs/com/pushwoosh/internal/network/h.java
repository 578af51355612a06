/*
 * Stand-in for the push SDK's store of requests that could not be sent (the SDK is outside code
 * that is not served), kept in memory by id.
 */
package com.pushwoosh.internal.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class h {
    private final Map<Long, a> mRequests = new LinkedHashMap<>();

    /** The stored requests, oldest first. */
    public synchronized List<a> a() {
        return new ArrayList<>(mRequests.values());
    }

    /** Removes the request with this id. */
    public synchronized void a(long id) {
        mRequests.remove(id);
    }

    /** Stores a request whose send failed. */
    public synchronized void b(a request) {
        mRequests.put(request.a(), request);
    }
}
