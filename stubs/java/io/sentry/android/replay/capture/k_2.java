// Stand-in for the R8-renamed session capture strategy of Sentry replay
// (io.sentry.android.replay.capture.k_2): only the members this project calls.
package io.sentry.android.replay.capture;

import io.sentry.IScopes;
import io.sentry.SentryOptions;

public class k_2 extends b_2 {
    public SentryOptions w;
    public IScopes x;
}
