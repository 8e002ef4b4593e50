// Stand-in for a CameraX kind-dispatch runnable (renamed support.DispatchRunnable): only the members this project calls.
// Plain stand-in: the camera work each kind does is not reproduced; run does nothing.
package support;

public class DispatchRunnable implements Runnable {
    public DispatchRunnable(int kind, Object first, Object second) {
    }

    @Override
    public void run() {
    }
}
