// Stand-in for the R8-renamed property holder of Sentry's replay capture strategy (its class name is
// not shown by the callers): a value kept in an AtomicReference. Only the members this project calls.
package io.sentry.android.replay.capture;

import java.util.concurrent.atomic.AtomicReference;

public final class PersistableAtomic<T> {
    public final AtomicReference<T> a = new AtomicReference<>();
}
