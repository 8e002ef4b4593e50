// Stand-in for Sentry's ANRWatchDog: when the main thread last answered, and whether an ANR was reported
// since.
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class ANRWatchDog {
    public long lastKnownActiveUiTimestampMs;
    public final AtomicBoolean reported = new AtomicBoolean();
}
