// Stand-in for a camera library session controller: a plain stand-in, applying a config to the
// device is a no-op.
package camera;

public class SessionController {
    public final Object lock = new Object();
    public Runnable scheduledRun;
    public Object pendingConfig;

    public void applyConfig(Object config) {
    }
}
