// Stand-in for Sentry's scopes (io.sentry.IScopes): only the members this project calls.
package io.sentry;

public interface IScopes {
    void captureProfileChunk(ProfileChunk chunk);

    void endSession();

    SentryOptions getOptions();
}
