// Stand-in for a render callback that releases a latch: only the members this project calls.
package latches;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

public final class LatchReleaser implements Consumer<Object> {
    private final CountDownLatch latch;
    private final int kind;

    public LatchReleaser(CountDownLatch latch, int kind) {
        this.latch = latch;
        this.kind = kind;
    }

    /** Ignores the result and counts the latch down. */
    @Override
    public void accept(Object result) {
        latch.countDown();
    }
}
