// Stand-in for Sentry's scope cache writer (io.sentry.cache.PersistingScopeObserver, R8 member names): only the
// members this project calls.
package io.sentry.cache;

import io.sentry.SentryOptions;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class PersistingScopeObserver {
    /** The cache files' charset. */
    public static final Charset f = StandardCharsets.UTF_8;

    public final SentryOptions a;

    public PersistingScopeObserver(SentryOptions options) {
        this.a = options;
    }
}
