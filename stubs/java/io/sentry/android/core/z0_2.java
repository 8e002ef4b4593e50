// Stand-in for Sentry's shake-detected listener (R8 name io.sentry.android.core.z0_2): only the members this project calls.
package io.sentry.android.core;

public interface z0_2 {
    void c();
}
