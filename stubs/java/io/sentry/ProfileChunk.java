// Stand-in for Sentry's profile chunk (io.sentry.ProfileChunk, R8 field names): only the members this project calls.
package io.sentry;

public class ProfileChunk {
    public Object u;

    /**
     * All arguments are dropped here, whereas Sentry's chunk keeps them in its fields.
     */
    public ProfileChunk(Object profilerId, Object chunkId, Object d, Object c, Object e, Object f, SentryOptions options) {
    }
}
