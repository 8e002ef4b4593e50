// Stand-in for Jetpack Ink's in-progress shapes view (androidx.ink.authoring.InProgressShapesView):
// only the members this project calls. A plain stand-in: a frame layout that draws nothing itself.
package androidx.ink.authoring;

import android.content.Context;
import android.widget.FrameLayout;
import androidx.collection.MutableIntObjectMap;
import kotlin.jvm.functions.Function0;

public final class InProgressShapesView extends FrameLayout {
    /** The shape workflow, once set. */
    public k1.m_2 c;
    /** Builds the shape workflow when none is set yet. */
    public Function0<?> d;
    /** The renderer, once created. */
    public B3.O_2 r;
    /** In-progress stroke ids by pointer id. */
    public final MutableIntObjectMap u = new MutableIntObjectMap();

    public InProgressShapesView(Context context) {
        super(context);
    }

    public void setCustomShapeWorkflow(k1.m_2 workflow) {
        c = workflow;
    }
}
