// Stand-in for Sentry's screenshot event processor (io.sentry.android.core.ScreenshotEventProcessor, R8 method names): only the members this project calls.
// Plain stand-in: a takes no screenshot and returns null.
package io.sentry.android.core;

import android.app.Activity;

public class ScreenshotEventProcessor {
    public Object a(Activity activity) {
        return null;
    }
}
