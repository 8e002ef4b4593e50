// Stand-in for Sentry's envelope file observer integration (io.sentry.android.core.EnvelopeFileObserverIntegration, R8 member names): only the members this project calls.
// Plain stand-in: b starts no file observer.
package io.sentry.android.core;

import io.sentry.ScopesAdapter;
import io.sentry.SentryOptions;
import io.sentry.util.AutoClosableReentrantLock;

public class EnvelopeFileObserverIntegration {
    /** Whether the integration is closed. */
    public boolean c;
    public final AutoClosableReentrantLock d = new AutoClosableReentrantLock();

    public void b(ScopesAdapter scopes, SentryOptions options, String path) {
    }
}
