// Plain stand-in for the encoder's callback-posting task (renamed encoder.CallbackTask): only the
// members this project calls. Which callback method a kind calls is not shown by the callers, so
// run() does nothing here.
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
    }
}
