// Plain stand-in for the encoder's callback-posting task (renamed encoder.CallbackTask): only the
// members this project calls. Kind 0 tells the callback that encoding started, kind 1 that it paused.
package encoder;

public final class CallbackTask implements Runnable {
    private final EncoderCallback callback;
    private final int kind;

    public CallbackTask(EncoderCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) callback.onEncodeStart();
        else callback.onEncodePaused();
    }
}
