// Stands in for the device's HardwareBufferRenderer, which Robolectric's default graphics mode leaves closed: each
// renderer gets a live proxy, and a render request calls back (on the request's executor) with success and an
// empty fence, drawing no pixels.
package surfacecontrol;

import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HardwareBufferRenderer.class, minSdk = 34)
public class ShadowLayerBufferRenderer {
    private static final AtomicLong PROXIES = new AtomicLong();

    @Implementation
    protected static long nCreateHardwareBufferRenderer(HardwareBuffer buffer, long rootNode) {
        return PROXIES.incrementAndGet();
    }

    @Implementation
    protected static int nRender(long proxy, int transform, int width, int height, long colorSpace,
            Consumer<HardwareBufferRenderer.RenderResult> callback) throws ReflectiveOperationException {
        Constructor<HardwareBufferRenderer.RenderResult> result =
                HardwareBufferRenderer.RenderResult.class.getDeclaredConstructor(SyncFence.class, int.class);
        result.setAccessible(true);
        // The callback runs at once inside nRender, before it returns, whereas the device renderer
        // reports back only after rendering finishes.
        callback.accept(result.newInstance(SyncFence.createEmpty(), HardwareBufferRenderer.RenderResult.SUCCESS));
        return 0;
    }
}
