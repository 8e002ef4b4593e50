// Stands in for the layer buffer usages Robolectric's HardwareBuffer does not know (API 33 and later: composer
// overlay, front buffer), which layer renderers ask for: such buffers are made, without those two bits.
package surfacecontrol;

import android.hardware.HardwareBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowHardwareBuffer;

@Implements(HardwareBuffer.class)
public class ShadowLayerHardwareBuffer extends ShadowHardwareBuffer {
    @Implementation
    protected static long nCreateHardwareBuffer(int width, int height, int format, int layers, long usage) {
        // The two bits are dropped before the buffer is made, so the buffer does not carry them in
        // its usage.
        long known = usage & ~(HardwareBuffer.USAGE_COMPOSER_OVERLAY | HardwareBuffer.USAGE_FRONT_BUFFER);
        return ShadowHardwareBuffer.nCreateHardwareBuffer(width, height, format, layers, known);
    }
}
