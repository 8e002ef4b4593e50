// Stand-in for Jetpack Ink's in-progress shapes renderer (R8-named B3.O_2): only the members this project calls.
// It holds the render view and the input handler for one shapes view; it draws nothing.
package B3;

import androidx.ink.authoring.InProgressShapesView;
import k1.b_2;
import k1.m_2;
import l1.J_2;

public final class O_2 {
    /** The render view (a k1.b_2). */
    public final Object b;
    /** The input handler (an l1.J_2). */
    public final Object d;

    private final m_2 workflow;

    public O_2(InProgressShapesView view, m_2 workflow) {
        this.workflow = workflow;
        this.b = new b_2(view.getContext());
        this.d = new J_2();
    }
}
