// Stand-in for Jetpack Ink's brush coat (androidx.ink.brush.BrushCoat, R8-named j_2): only the members this
// project calls.
package androidx.ink.brush;

import java.util.List;

public final class j_2 {
    /** The coat's paint preferences, in order. */
    public final List<?> c;

    public j_2(List<?> paintPreferences) {
        this.c = paintPreferences;
    }
}
