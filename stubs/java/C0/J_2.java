// Stand-in for the view-transform compat helper (R8-named C0.J_2): only the members this project calls.
package C0;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public final class J_2 {
    /** Whether the platform call may still be tried before the manual fallback. */
    public static boolean c = true;

    /** Read only to load the class. */
    public static Object a;

    private J_2() {
    }

    /** Keeps the attributes a view was styled from for the layout inspector (API 29+). */
    public static void c(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray values,
            int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= 29) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, values, defStyleAttr, 0);
        }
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
