// Stand-in for Jetpack Ink's in-progress stroke (androidx.ink.strokes.InProgressStroke, R8 member names): only
// the members this project calls.
package androidx.ink.strokes;

import androidx.ink.brush.a_2;

public final class InProgressStroke {
    /** The brush, or null before the stroke starts. */
    public a_2 b;

    /** The number of coats of the brush. */
    public int e() {
        return b == null ? 0 : b.b.c.size();
    }
}
