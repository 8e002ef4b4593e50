// Stand-in for CameraX's immediate futures (renamed futures.ImmediateResults): only the members this project calls.
package futures;

import concurrent.ListenableResult;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class ImmediateResults {
    /** An already-complete result: a listener runs at once on its executor. */
    public static final ListenableResult NULL = (listener, executor) -> executor.execute(listener);

    /** An already-complete result holding the value (a Future as well). */
    public static ListenableResult immediate(Object value) {
        return new Done(value);
    }

    private static final class Done extends CompletableFuture<Object> implements ListenableResult {
        Done(Object value) {
            complete(value);
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }
    }
}
