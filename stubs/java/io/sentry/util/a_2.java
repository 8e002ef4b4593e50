// Stand-in for a Sentry utility (R8 name io.sentry.util.a_2): only the members this project calls.
// Plain stand-in: t does nothing with the throwable it is given.
package io.sentry.util;

public final class a_2 {
    public static void t(Throwable throwable) {
    }

    /** The object, or IllegalArgumentException with the message when it is null. */
    public static <T> T s(T object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
        return object;
    }
}
