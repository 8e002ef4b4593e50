// Stand-in for a Sentry kind-dispatch runnable (R8 name io.sentry.android.core.H_2): only the members this project calls.
// Plain stand-in: showing the feedback dialog is Sentry UI, so run does nothing.
package io.sentry.android.core;

public class H_2 implements Runnable {
    public H_2(int kind, Object first, Object second) {
    }

    @Override
    public void run() {
    }
}
