// Stand-in for a Sentry Android integration holding its options (R8 name io.sentry.android.core.r_2).
package io.sentry.android.core;

public final class r_2 {
    public final SentryAndroidOptions b;

    public r_2(SentryAndroidOptions options) {
        this.b = options;
    }
}
