// Stand-in for the view-transform compat helper (R8-named C0.J_2): only the members this project calls.
package C0;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public final class J_2 {
    /** Whether the platform call may still be tried before the manual fallback. */
    public static boolean c = true;

    private J_2() {
    }

    /** Manual fallback: turns a window transform into one local to view by walking its parents. */
    public static void b(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            b(parentView, matrix);
            matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix viewMatrix = view.getMatrix();
        if (!viewMatrix.isIdentity()) {
            Matrix inverse = new Matrix();
            if (viewMatrix.invert(inverse)) {
                matrix.postConcat(inverse);
            }
        }
    }
}
