// Stand-in for a render callback that stores the rendered bitmap: only the members this project calls.
package results;

import android.graphics.Bitmap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import kotlin.jvm.internal.Ref;

public final class BitmapReceiver implements Consumer<Bitmap> {
    private final int kind;
    private final Ref.ObjectRef<Bitmap> target;
    private final CountDownLatch latch;

    public BitmapReceiver(int kind, Ref.ObjectRef<Bitmap> target, CountDownLatch latch) {
        this.kind = kind;
        this.target = target;
        this.latch = latch;
    }

    /** Stores the bitmap, then counts the latch down. */
    @Override
    public void accept(Bitmap bitmap) {
        target.element = bitmap;
        latch.countDown();
    }
}
