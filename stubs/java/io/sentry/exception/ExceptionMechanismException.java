// Stand-in for Sentry's exception with its mechanism (io.sentry.exception.ExceptionMechanismException).
package io.sentry.exception;

import io.sentry.protocol.Mechanism;

/**
 * Stores its arguments without checks, unlike Sentry's class, which rejects a null mechanism,
 * throwable or thread.
 */
public final class ExceptionMechanismException extends RuntimeException {
    public final Mechanism exceptionMechanism;
    public final Throwable throwable;
    public final Thread thread;
    public final boolean snapshot;

    public ExceptionMechanismException(Mechanism mechanism, Throwable throwable, Thread thread, boolean snapshot) {
        this.exceptionMechanism = mechanism;
        this.throwable = throwable;
        this.thread = thread;
        this.snapshot = snapshot;
    }
}
