// Stand-in for CameraX's future callbacks (renamed futures.Results): only the members this project calls.
package futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

public final class Results {
    /** A view of the future whose cancellation does not reach the future. */
    public static <T> CompletableFuture<T> shielded(CompletableFuture<T> future) {
        return future.thenApply(value -> value);
    }

    /** Calls back on the executor once the future is done. */
    public static <T> void addCallback(CompletableFuture<T> future, ResultCallback callback, Executor executor) {
        future.whenCompleteAsync((value, error) -> {
            if (error == null) {
                callback.onSuccess(value);
            } else {
                callback.onFailure(error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
            }
        }, executor);
    }
}
