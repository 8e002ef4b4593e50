// Stand-in for Sentry's log level (io.sentry.SentryLevel): only the constants this project uses.
package io.sentry;

public enum SentryLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
