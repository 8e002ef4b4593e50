// Stand-in for Jetpack Ink's brush family (androidx.ink.brush.BrushFamily, R8-named n_2): only the members this project calls.
// It holds its coats; a family built from one tip and paint has one coat of that paint. The last argument of that
// constructor is Kotlin's default-argument bits, and the given values are kept as they are.
package androidx.ink.brush;

import java.util.Collections;
import java.util.List;

public final class n_2 {
    /** The companion (R8 name). */
    public static final Object e = new Object();

    /** The coats (j_2), drawn in order; none for a family built without coats. */
    public final List<j_2> c;
    public final q_2 tip;
    public final p_2 paint;
    public final String id;

    public n_2() {
        this(Collections.emptyList());
    }

    public n_2(List<j_2> coats) {
        this.c = coats;
        this.tip = null;
        this.paint = null;
        this.id = null;
    }

    public n_2(q_2 tip, p_2 paint, String id, int defaults) {
        this.c = Collections.singletonList(new j_2(Collections.singletonList(paint)));
        this.tip = tip;
        this.paint = paint;
        this.id = id;
    }
}
