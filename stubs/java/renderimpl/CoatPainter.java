// Stand-in for one of Jetpack Ink's coat renderers (renamed renderimpl.CoatPainter), handed in by the ink
// library: only the members this project calls.
package renderimpl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import androidx.ink.strokes.InProgressStroke;

public interface CoatPainter {
    boolean canDraw(Canvas canvas, InProgressStroke stroke, int coatIndex, int paintIndex);

    void draw(Canvas canvas, InProgressStroke stroke, int coatIndex, int paintIndex, Matrix strokeToScreen,
            float animationProgress);
}
