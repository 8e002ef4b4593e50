// Stand-in for CameraX's screen-flash wrapper (renamed flash.FlashWrapper): only the members this project calls.
package flash;

public class FlashWrapper {
    public final Object lock = new Object();
    public Object pendingListener;

    /** Completes the pending listener, leaving none pending. */
    public void completePending() {
        synchronized (lock) {
            // Drops it uncalled; CameraX calls onCompleted.
            pendingListener = null;
        }
    }
}
