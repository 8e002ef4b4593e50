// Stand-in for the API 29 view-transform helper (R8-named C0.G_2): only the members this project calls.
package C0;

import android.graphics.Matrix;
import android.view.View;

public final class G_2 {
    private G_2() {
    }

    /** Turns a window transform into one local to view, using the platform call (API 29+). */
    public static void c(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
