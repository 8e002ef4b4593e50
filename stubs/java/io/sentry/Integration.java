// Stand-in for Sentry's integration interface (io.sentry.Integration): only the members this
// project calls (none).
package io.sentry;

public interface Integration {
}
