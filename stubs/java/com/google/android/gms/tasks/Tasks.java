// Stand-in for Play services' task helpers (com.google.android.gms.tasks.Tasks): only the members this project calls.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    /** Blocks until the task completes; a failed task throws its exception wrapped. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        // This stub has no main-thread check, while Play services' Tasks.await throws
        // IllegalStateException on the main thread.
        synchronized (task) {
            while (!task.complete) task.wait();
            if (task.exception != null) throw new ExecutionException(task.exception);
            return task.result;
        }
    }
}
