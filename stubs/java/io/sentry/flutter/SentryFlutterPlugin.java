// Stand-in for Sentry's Flutter plugin (io.sentry.flutter.SentryFlutterPlugin, R8-shortened
// companion member): a and b (the plugin's lazily built values) are null, as no native SDK runs
// here; e tells whether an integration is the session replay one.
package io.sentry.flutter;

import io.sentry.Integration;
import io.sentry.android.replay.ReplayIntegration;

public class SentryFlutterPlugin {
    public static Object a() {
        return null;
    }

    public static Object b() {
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public static Object e(Integration integration) {
            return integration instanceof ReplayIntegration;
        }
    }
}
