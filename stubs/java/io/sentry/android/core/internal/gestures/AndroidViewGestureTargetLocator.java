// Stand-in for Sentry's view gesture-target locator: only the members this project calls.
package io.sentry.android.core.internal.gestures;

import io.sentry.util.LazyEvaluator;

public final class AndroidViewGestureTargetLocator {
    /** Whether AndroidX (ScrollingView) is available, evaluated on first use. */
    public final LazyEvaluator<Boolean> a;

    public AndroidViewGestureTargetLocator(LazyEvaluator<Boolean> a) {
        this.a = a;
    }
}
