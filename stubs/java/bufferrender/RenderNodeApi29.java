// Stand-in for androidx.graphics' RenderNode helpers (API 29): only the members this project calls.
// configure and fillBehind are plain no-ops here; the pixel helpers draw their one-pixel squares.
package bufferrender;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RenderNode;

public final class RenderNodeApi29 {
    private RenderNodeApi29() {
    }

    public static RenderNode createRenderNode() {
        return new RenderNode("BufferRenderer");
    }

    public static void configure(RenderNode node) {
    }

    /** Fills pixel (0, 0). */
    public static void drawTopLeftPixel(Canvas canvas, Paint paint) {
        canvas.drawRect(0f, 0f, 1f, 1f, paint);
    }

    /** Fills pixel (1, 1). */
    public static void drawBottomRightPixel(Canvas canvas, Paint paint) {
        canvas.drawRect(1f, 1f, 2f, 2f, paint);
    }

    public static void fillBehind(Canvas canvas) {
    }
}
