// Stand-in for Jetpack Ink's stock brush families (R8-named n1.o): only the members this project calls.
// Each family is built lazily on first use.
package n1;

import androidx.ink.brush.n_2;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class o {
    /** The marker family. */
    public static final Lazy<Object> c = LazyKt.lazy(() -> new n_2());
    /** The pressure pen family. */
    public static final Lazy<Object> d = LazyKt.lazy(() -> new n_2());
    /** The highlighter families by self-overlap value. */
    public static final Map<m_2, Object> e = Map.of(m_2.f, LazyKt.lazy(() -> new n_2()));

    private o() {
    }
}
