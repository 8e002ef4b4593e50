// Stand-in for Jetpack Ink's canvas renderer over several coat renderers (renamed
// renderimpl.LayeredStrokeRenderer): only the members this project calls.
package renderimpl;

import android.graphics.Matrix;
import java.util.List;
import kotlin.Lazy;
import render.StrokeCanvasRenderer;

public final class LayeredStrokeRenderer implements StrokeCanvasRenderer {
    /** Coat renderers (CoatPainter), created on first use, tried in order. */
    public final List<Lazy<?>> painters;
    /** The stroke-to-screen transform of the stroke being drawn. */
    public final Matrix transform = new Matrix();

    public LayeredStrokeRenderer(List<Lazy<?>> painters) {
        this.painters = painters;
    }

    public void applyTransform(Matrix strokeToScreen) {
        transform.set(strokeToScreen);
    }
}
