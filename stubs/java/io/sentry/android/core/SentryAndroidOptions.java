// Stand-in for Sentry's Android options (io.sentry.android.core.SentryAndroidOptions): only the members this project calls.
package io.sentry.android.core;

import io.sentry.SentryOptions;
import io.sentry.android.core.internal.gestures.AndroidViewGestureTargetLocator;
import java.util.ArrayList;
import java.util.List;

public class SentryAndroidOptions extends SentryOptions {
    /** Locators consulted when a gesture target is searched; empty until one is added. */
    public final List<AndroidViewGestureTargetLocator> gestureTargetLocators = new ArrayList<>();
}
