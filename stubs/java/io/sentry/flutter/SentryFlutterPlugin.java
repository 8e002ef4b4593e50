// Stand-in for Sentry's Flutter plugin (io.sentry.flutter.SentryFlutterPlugin, R8-shortened
// companion member): a plain stand-in, e returns null; a and b (the plugin's lazily built values) are null, as no
// native SDK runs here.
package io.sentry.flutter;

import io.sentry.Integration;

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
            return null;
        }
    }
}
