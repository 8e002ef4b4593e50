// Stand-in for Sentry's session replay integration (io.sentry.android.replay.ReplayIntegration): only its type is used.
package io.sentry.android.replay;

import io.sentry.Integration;

public class ReplayIntegration implements Integration {
}
