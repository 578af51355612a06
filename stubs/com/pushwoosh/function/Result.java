/* Stand-in for the push SDK's send result (the SDK is outside code that is not served). */
package com.pushwoosh.function;

public final class Result {
    private final Exception mException;

    private Result(Exception exception) {
        mException = exception;
    }

    public static Result success() {
        return new Result(null);
    }

    public static Result failure(Exception exception) {
        return new Result(exception);
    }

    public boolean isSuccess() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }
}
