// Stand-in for Sentry's cached envelope sender factory (R8 name io.sentry.G0_2).
package io.sentry;

import envelopes.CachedEnvelopeSender;

public interface G0_2 {
    CachedEnvelopeSender h(ScopesAdapter scopes, SentryOptions options);

    /** Whether the cache directory path is set; logged when not. */
    static boolean x(String dirPath, ILogger logger) {
        if (dirPath == null || dirPath.isEmpty()) {
            logger.h(SentryLevel.INFO, "No cached dir path is defined in options.");
            return false;
        }
        return true;
    }
}
