// Stand-in for Sentry's Android entry point (io.sentry.android.core.SentryAndroid, R8 method names): only the members this project calls.
// Plain stand-in: b does nothing (no Sentry SDK here).
package io.sentry.android.core;

import io.sentry.IScope;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SentryAndroid {
    public static void b(AtomicBoolean flag, IScope scope) {
    }
}
