// Stand-in for Jetpack Ink's behaviour source node (BrushBehavior.SourceNode, R8-named f_2): only the members this
// project calls. It reads one input over [start, end]; clamped when no out-of-range handling is given.
package androidx.ink.brush;

import brushes.Flag;
import brushes.Shape;

public final class f_2 {
    public final Shape source;
    public final float start;
    public final float end;
    public final Flag outOfRange;

    public f_2(Shape source, float start, float end, Flag outOfRange) {
        this.source = source;
        this.start = start;
        this.end = end;
        this.outOfRange = outOfRange;
    }

    public f_2(Shape source, float start, float end) {
        this(source, start, end, Flag.clamp);
    }
}
