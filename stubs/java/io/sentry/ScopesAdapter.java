// Stand-in for Sentry's scopes adapter (io.sentry.ScopesAdapter): only the members this project calls.
package io.sentry;

public class ScopesAdapter {
}
