// Stand-in for CameraX's encoder input buffer (renamed encoder.InputBuffer): a buffer is finished once
// submitted, which completes its termination future.
package encoder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public class InputBuffer {
    public final AtomicBoolean finished = new AtomicBoolean();
    public final CompletableFuture<Void> terminationFuture = new CompletableFuture<>();
    public long timestampUs;
    public boolean endOfStream;

    public void setTimestamp(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    public void submit() {
        // A repeated submit throws here, while CameraX's input buffer returns false instead.
        if (finished.getAndSet(true)) {
            throw new IllegalStateException("The buffer is submitted or canceled.");
        }
        terminationFuture.complete(null);
    }
}
