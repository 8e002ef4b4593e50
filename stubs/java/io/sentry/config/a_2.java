// Stand-in for the R8-merged helper class io.sentry.config.a_2 (application context holder and
// CameraX-style logging helpers): only the members this project calls. Logging goes to android.util.Log.
package io.sentry.config;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    /** The application context. */
    public static Context d;

    /** Debug-level log line. */
    public static void i(String tag, String message) {
        Log.d(tag, message);
    }

    /** Whether debug lines for the tag are logged. */
    public static boolean z(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    /** The suspending wait WaitContinuation resumes: millis milliseconds (none for 0); first is unused. */
    public static Object f(Object first, long millis, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
        return kotlinx.coroutines.DelayKt.delay(millis, continuation);
    }

    /** Warning-level log line. */
    public static void T(String tag, String message) {
        Log.w(tag, message);
    }

    /** Warning-level log line with its cause. */
    public static void U(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    /** Warning-level log line. */
    public static void l(String tag, String message) {
        Log.w(tag, message);
    }

    /** Error-level log line with its cause. */
    public static void m(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
