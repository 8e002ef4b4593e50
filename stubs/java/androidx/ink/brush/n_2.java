// Stand-in for Jetpack Ink's brush family (androidx.ink.brush.BrushFamily, R8-named n_2): only the members this project calls.
package androidx.ink.brush;

import java.util.Collections;
import java.util.List;

public final class n_2 {
    /** The coats (j_2), drawn in order; none for a family built without coats. */
    public final List<j_2> c;

    public n_2() {
        this(Collections.emptyList());
    }

    public n_2(List<j_2> coats) {
        this.c = coats;
    }
}
