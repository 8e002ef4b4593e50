// Stand-in for Jetpack Ink's brush (androidx.ink.brush.Brush, R8-named a_2): only the members this project calls.
// It holds its family, colour, size and epsilon; it draws nothing.
package androidx.ink.brush;

public final class a_2 {
    /** The brush family. */
    public final n_2 b;
    private final long color;
    private final float size;
    private final float epsilon;

    public a_2(n_2 family, long color, float size, float epsilon) {
        this.b = family;
        this.color = color;
        this.size = size;
        // Unlike Ink's Brush, which rejects a size or epsilon that is not positive, this stub
        // checks neither.
        this.epsilon = epsilon;
    }
}
