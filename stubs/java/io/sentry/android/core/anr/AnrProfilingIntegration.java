// Stand-in for Sentry's ANR profiling integration: when the main thread last answered.
package io.sentry.android.core.anr;

public class AnrProfilingIntegration {
    public long e;
}
