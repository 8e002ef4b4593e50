// Stand-in for AndroidX's callback-to-future adapter (renamed concurrency.FutureAdapters): only the members this project calls.
package concurrency;

import androidx.concurrent.futures.k_2;
import androidx.concurrent.futures.m_2;
import concurrent.ListenableResult;

public final class FutureAdapters {
    /** Hands a new completer to the resolver and returns its future, complete once the completer is set or failed. */
    public static <T> ListenableResult getFuture(m_2<T> resolver) {
        k_2<T> completer = new k_2<>();
        resolver.k(completer);
        return completer::addListener;
    }
}
