/*
 * Stand-in for the push SDK's send callback that hands the result back to NetworkReceiver (outside
 * code that is not served).
 */
package com.pushwoosh;

import com.pushwoosh.function.Callback;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.h;

final class k {
    private k() {
    }

    static Callback a(h requestStorage, a request) {
        return result -> NetworkReceiver.access$3100(requestStorage, request, result);
    }
}
