// Stand-in for Jetpack Ink's brush behaviour (androidx.ink.brush.BrushBehavior, R8-named i_2): only the members this
// project calls. It is either one source mapped onto one target, or a list of target nodes.
package androidx.ink.brush;

import brushes.Flag;
import brushes.Palette;
import brushes.Shape;
import java.util.List;
import java.util.Set;

public final class i_2 {
    /** The companion (R8 name). */
    public static final Object c = new Object();

    public final Shape source;
    public final Palette target;
    /** Source range start and end, then target modifier range start and end. */
    public final float[] ranges;
    public final Flag outOfRange;
    public final long responseTimeMillis;
    /** The tool types the behaviour applies to; null for all. */
    public final Set<?> toolTypes;
    public final List<g_2> targetNodes;

    /** The last argument is Kotlin's default-argument bits. */
    public i_2(Shape source, Palette target, float sourceStart, float sourceEnd, float targetStart, float targetEnd,
            Flag outOfRange, long responseTimeMillis, Set<?> toolTypes, int defaults) {
        // This stub ignores the default-argument bits and keeps every argument as passed. It also
        // leaves the node list empty, whereas Ink's constructor builds the matching
        // source-to-target node chain.
        this.source = source;
        this.target = target;
        this.ranges = new float[]{sourceStart, sourceEnd, targetStart, targetEnd};
        this.outOfRange = outOfRange;
        this.responseTimeMillis = responseTimeMillis;
        this.toolTypes = toolTypes;
        this.targetNodes = List.of();
    }

    public i_2(List<g_2> targetNodes) {
        this.source = null;
        this.target = null;
        this.ranges = null;
        this.outOfRange = null;
        this.responseTimeMillis = 0L;
        this.toolTypes = null;
        this.targetNodes = targetNodes;
    }
}
