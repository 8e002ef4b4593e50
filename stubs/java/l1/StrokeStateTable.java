// Stand-in for the per-stroke state table of Jetpack Ink's input handler (an R8-named type, reached as l1.J_2.i):
// only the members this project calls.
package l1;

import java.util.HashMap;
import java.util.Map;

public final class StrokeStateTable {
    /** Per-stroke state by stroke id. */
    public final Map<k1.g_2, G_2> a = new HashMap<>();
}
