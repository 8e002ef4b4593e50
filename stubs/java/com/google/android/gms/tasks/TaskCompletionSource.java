// Stand-in for Play services' task completion source (com.google.android.gms.tasks.TaskCompletionSource): only the members this project calls.
package com.google.android.gms.tasks;

/** Completes its task once; later completions are ignored. Waiters in {@link Tasks#await} are woken. */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        synchronized (task) {
            // This stub drops a second completion, here and in setException, while Play services
            // throws on it and only its trySet methods ignore it.
            if (task.complete) return;
            task.result = result;
            task.complete = true;
            task.notifyAll();
        }
    }

    public void setException(Exception e) {
        synchronized (task) {
            if (task.complete) return;
            task.exception = e;
            task.complete = true;
            task.notifyAll();
        }
    }
}
