// Stand-in for Sentry's scope (io.sentry.IScope): only the members this project calls.
package io.sentry;

public interface IScope {
    Session getSession();
}
