/* Stand-in for Google Play services tasks, which come with its sign-in services (see README).
 * A task here is created complete, with its result or its exception; listeners are told at once. */
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * On failure this gives null; the real getResult throws RuntimeExecutionException.
     */
    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
