// Stand-in for Sentry's performance collector (io.sentry.CompositePerformanceCollector, R8 method names): only the members this project calls.
package io.sentry;

public interface CompositePerformanceCollector {
    void d(Span span);
}
