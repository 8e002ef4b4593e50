// Stand-in for Sentry's Flutter plugin (io.sentry.flutter.SentryFlutterPlugin, R8-shortened
// companion member): a plain stand-in, e returns null.
package io.sentry.flutter;

import io.sentry.Integration;

public class SentryFlutterPlugin {
    public static final class Companion {
        private Companion() {
        }

        public static Object e(Integration integration) {
            return null;
        }
    }
}
