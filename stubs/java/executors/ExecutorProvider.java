// Stand-in for CameraX's executors (renamed executors.ExecutorProvider): only the members this project calls.
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorProvider {
    private static final Executor BACKGROUND = Executors.newCachedThreadPool();

    /** Runs each task at once on the calling thread. */
    public static Executor directExecutor() {
        return Runnable::run;
    }

    public static Executor backgroundExecutor() {
        return BACKGROUND;
    }
}
