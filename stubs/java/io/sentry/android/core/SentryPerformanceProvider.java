// Stand-in for Sentry's performance provider (io.sentry.android.core.SentryPerformanceProvider, R8 field names): only the members this project calls.
package io.sentry.android.core;

public class SentryPerformanceProvider {
    public static int f;
}
