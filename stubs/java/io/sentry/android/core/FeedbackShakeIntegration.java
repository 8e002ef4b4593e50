// Stand-in for Sentry's feedback shake integration (io.sentry.android.core.FeedbackShakeIntegration, R8 member names): only the members this project calls.
// Plain stand-in: b reports that no feedback dialog is showing.
package io.sentry.android.core;

import android.app.Activity;
import java.lang.ref.Reference;

public class FeedbackShakeIntegration {
    public Object c;
    public boolean d;
    /** The current activity. */
    public Reference<Activity> e;

    public boolean b(Activity activity) {
        return false;
    }
}
