// Stand-in for the R8-merged helper class io.sentry.config.a_2 (application context holder and
// CameraX-style logging helpers): only the members this project calls. Logging goes to android.util.Log.
package io.sentry.config;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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

    /** The tag as logged: before API 26 at most 23 characters. */
    public static String S(String tag) {
        return Build.VERSION.SDK_INT <= 25 && tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    /** Whether lines of the level are logged for the tag. */
    public static boolean D(int level, String tag) {
        return Log.isLoggable(tag, level);
    }

    /** ISO 8601 UTC timestamp of the time in milliseconds, e.g. 1970-01-01T00:00:00.000Z. */
    public static String v(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Error-level log line with its cause. */
    public static void m(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
