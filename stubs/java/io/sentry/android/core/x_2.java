// Stand-in for Sentry's Android lifecycle watcher (R8 name io.sentry.android.core.x_2; a = end the session):
// whether the session is ended.
package io.sentry.android.core;

public class x_2 {
    public boolean sessionEnded;

    public void a(Object scopes, boolean end) {
        if (end) sessionEnded = true;
    }
}
