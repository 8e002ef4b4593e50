// Stand-in for Sentry's logger (io.sentry.ILogger, R8 method names): only the members this project calls.
package io.sentry;

public interface ILogger {
    /** Logs a message with a throwable. */
    void q(SentryLevel level, String message, Throwable throwable);

    /** Logs a format string with its arguments. */
    void h(SentryLevel level, String format, Object... args);

    /** Logs a throwable with a format string and its arguments. */
    void p(SentryLevel level, Throwable throwable, String format, Object... args);
}
