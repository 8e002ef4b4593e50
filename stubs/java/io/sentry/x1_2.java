// Stand-in for Sentry's span-finished callback (R8 name io.sentry.x1_2): only the members this project calls.
package io.sentry;

public interface x1_2 {
    void d(u1_2 span);
}
