/* Stand-in for the push SDK's stored request (the SDK is outside code that is not served). */
package com.pushwoosh.internal.network;

public final class a {
    private final long mId;
    private final String mBody;

    public a(long id, String body) {
        mId = id;
        mBody = body;
    }

    /** The request's id in the store. */
    public long a() {
        return mId;
    }

    @Override
    public String toString() {
        return "request " + mId + ": " + mBody;
    }
}
