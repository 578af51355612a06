/* Stand-in for the push SDK's holder of its single request store (outside code that is not served). */
package com.pushwoosh.a;

import com.pushwoosh.internal.network.h;

public final class y {
    private static final h sRequestStorage = new h();

    private y() {
    }

    public static h d() {
        return sRequestStorage;
    }
}
