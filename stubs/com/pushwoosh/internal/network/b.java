/* Stand-in for the push SDK's retryable network error (the SDK is outside code that is not served). */
package com.pushwoosh.internal.network;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
