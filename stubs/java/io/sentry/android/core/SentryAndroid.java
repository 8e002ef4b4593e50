// Stand-in for Sentry's Android entry point (io.sentry.android.core.SentryAndroid, R8 method names): only the members this project calls.
package io.sentry.android.core;

import io.sentry.IScope;
import io.sentry.Session;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SentryAndroid {
    /** Sets the flag when the scope holds a session that has started. */
    public static void b(AtomicBoolean flag, IScope scope) {
        Session session = scope.getSession();
        if (session != null && session.a != null) {
            flag.set(true);
        }
    }
}
