// Stand-in for Jetpack Ink's in-progress strokes view (androidx.ink.authoring.InProgressStrokesView):
// only the members this project calls. A plain stand-in: it keeps its mask path and draws nothing.
package androidx.ink.authoring;

import android.content.Context;
import android.graphics.Path;
import android.widget.FrameLayout;

public final class InProgressStrokesView extends FrameLayout {
    /** The shapes view that does the work. */
    public final InProgressShapesView a;

    private final Path maskPath = new Path();

    public InProgressStrokesView(Context context) {
        super(context);
        a = new InProgressShapesView(context);
        // The strokes view drives its shapes view with the stroke workflow.
        a.setCustomShapeWorkflow(new k1.m_2() {
        });
        addView(a);
    }

    public void setMaskPath(Path path) {
        maskPath.set(path);
        invalidate();
    }
}
