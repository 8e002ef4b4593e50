// Stand-in for androidx.graphics' HardwareBufferRenderer compat helpers: a plain stand-in; the
// checks are no-ops, createRenderer makes the platform renderer for the buffer, and the two
// setters pass the value to the request.
package compat;

import android.graphics.ColorSpace;
import android.graphics.HardwareBufferRenderer;
import android.hardware.HardwareBuffer;

public final class RenderCompat {
    private RenderCompat() {
    }

    public static void checkApi() {
    }

    public static HardwareBufferRenderer createRenderer(HardwareBuffer buffer) {
        return new HardwareBufferRenderer(buffer);
    }

    public static void checkRenderer(HardwareBufferRenderer renderer) {
    }

    public static void verifyRenderer(HardwareBufferRenderer renderer) {
    }

    public static void setColorSpace(HardwareBufferRenderer.RenderRequest request, ColorSpace colorSpace) {
        request.setColorSpace(colorSpace);
    }

    public static void setBufferTransform(HardwareBufferRenderer.RenderRequest request, int transform) {
        request.setBufferTransform(transform);
    }
}
