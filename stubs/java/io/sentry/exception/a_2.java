// Stand-in for Sentry's exception with its mechanism (io.sentry.exception.ExceptionMechanismException, R8 name a_2).
package io.sentry.exception;

import io.sentry.protocol.k_2;

public final class a_2 extends RuntimeException {
    public final k_2 a;
    public final Throwable b;
    public final Thread c;
    public final boolean d;

    public a_2(k_2 mechanism, Throwable throwable, Thread thread, boolean snapshot) {
        this.a = mechanism;
        this.b = throwable;
        this.c = thread;
        this.d = snapshot;
    }
}
