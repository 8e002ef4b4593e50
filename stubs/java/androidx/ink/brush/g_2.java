// Stand-in for Jetpack Ink's behaviour target node (BrushBehavior.TargetNode, R8-named g_2): only the members this
// project calls. It maps its input node onto [start, end] of the target.
package androidx.ink.brush;

import brushes.Palette;

public final class g_2 {
    public final Palette target;
    public final float start;
    public final float end;
    public final Object input;

    public g_2(Palette target, float start, float end, Object input) {
        this.target = target;
        this.start = start;
        this.end = end;
        this.input = input;
    }
}
