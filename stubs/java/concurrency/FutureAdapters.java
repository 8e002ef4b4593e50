// Stand-in for AndroidX's callback-to-future adapter (renamed concurrency.FutureAdapters): only the members this project calls.
// Plain stand-in: the completer has no members here to complete a future, so the returned future never completes.
package concurrency;

import androidx.concurrent.futures.k_2;
import androidx.concurrent.futures.m_2;
import concurrent.ListenableResult;

public final class FutureAdapters {
    /** Hands a new completer to the resolver and returns its (never completing) future. */
    public static <T> ListenableResult getFuture(m_2<T> resolver) {
        resolver.k(new k_2<>());
        return (listener, executor) -> {
        };
    }
}
