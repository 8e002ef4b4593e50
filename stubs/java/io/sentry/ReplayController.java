// Plain stand-in for Sentry's replay controller (io.sentry.ReplayController): only the members this
// project calls. Stopping the screen recorder is device work, so stop() does nothing here.
package io.sentry;

public class ReplayController {
    public void stop() {
    }

    /** The app's session ended: a session replay ends with it. */
    public boolean sessionEnded;

    public void onAppSessionEnded() {
        sessionEnded = true;
    }
}
