// Stand-in for Sentry's cached envelope integration (io.sentry.SendCachedEnvelopeFireAndForgetIntegration): only
// its sender factory.
package io.sentry;

import envelopes.CachedEnvelopeSender;

public final class SendCachedEnvelopeFireAndForgetIntegration {
    /** Builds the sender of the envelopes cached on disk. */
    public interface SendFireAndForgetFactory {
        CachedEnvelopeSender create(ScopesAdapter scopes, SentryOptions options);

        /** Whether the cache directory path is set; logged when not. */
        static boolean hasValidPath(String dirPath, ILogger logger) {
            if (dirPath == null || dirPath.isEmpty()) {
                logger.h(SentryLevel.INFO, "No cached dir path is defined in options.");
                return false;
            }
            return true;
        }
    }
}
