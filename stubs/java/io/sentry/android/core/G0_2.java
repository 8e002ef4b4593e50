// Stand-in for Sentry's feedback dialog (R8 name io.sentry.android.core.G0_2): only the members this project calls.
package io.sentry.android.core;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import io.sentry.SentryFeedbackOptions;

public class G0_2 extends Dialog {
    public SentryFeedbackOptions e;
    /** The chosen screenshot. */
    public Uri s;

    public G0_2(Context context) {
        super(context);
    }
}
