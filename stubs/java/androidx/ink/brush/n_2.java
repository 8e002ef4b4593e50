// Stand-in for Jetpack Ink's brush family (androidx.ink.brush.BrushFamily, R8-named n_2): only the members this project calls.
// It holds its tip, paint and id; the last constructor argument is Kotlin's default-argument bits, and the given
// values are kept as they are.
package androidx.ink.brush;

public final class n_2 {
    /** The companion (R8 name). */
    public static final Object e = new Object();

    public final q_2 tip;
    public final p_2 paint;
    public final String id;

    public n_2() {
        this(null, null, null, 0);
    }

    public n_2(q_2 tip, p_2 paint, String id, int defaults) {
        this.tip = tip;
        this.paint = paint;
        this.id = id;
    }
}
