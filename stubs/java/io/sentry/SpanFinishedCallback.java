// Stand-in for Sentry's SpanFinishedCallback: only the members this project calls.
package io.sentry;

public interface SpanFinishedCallback {
    void execute(Span span);
}
