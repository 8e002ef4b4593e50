// Stand-in for a CameraX kind-dispatch runnable (renamed tasks.DeferredAction): only the members this project calls.
// Plain stand-in: the audio-source release it does is not reproduced; run does nothing.
package tasks;

public class DeferredAction implements Runnable {
    public DeferredAction(int kind, Object first, Object second) {
    }

    @Override
    public void run() {
    }
}
