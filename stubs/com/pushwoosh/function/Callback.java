/* Stand-in for the push SDK's send callback (the SDK is outside code that is not served). */
package com.pushwoosh.function;

public interface Callback {
    void process(Result result);
}
