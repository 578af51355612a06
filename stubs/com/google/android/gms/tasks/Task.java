/*
 * Stand-in for Play services' Task (not served as a jar). The stand-ins hand out tasks that have
 * already finished successfully, so listeners run at once.
 */
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return mResult;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs inline here; Play services posts listeners to the main thread.
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        listener.onSuccess(mResult);
        return this;
    }
}
