// Plain stand-in for Sentry's replay controller (io.sentry.ReplayController): only the members this
// project calls. Stopping the screen recorder is device work, so stop() does nothing here.
package io.sentry;

public class ReplayController {
    public void stop() {
    }
}
