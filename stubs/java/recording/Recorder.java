// Stand-in for the camera library's recorder: a plain stand-in, readiness is a device matter so
// readyFuture is already complete.
package recording;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;

public class Recorder {
    public Executor executor;

    public ListenableFuture<Void> readyFuture() {
        return Futures.immediateVoidFuture();
    }
}
