// Stand-in for Play services' task (com.google.android.gms.tasks.Task): only the members this project calls.
package com.google.android.gms.tasks;

/** A result that a {@link TaskCompletionSource} completes once, with a value or an exception. */
public class Task<TResult> {
    boolean complete;
    TResult result;
    Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * This stub returns null when the task is incomplete or failed, while Play services throws
     * instead.
     */
    public synchronized TResult getResult() {
        return result;
    }
}
