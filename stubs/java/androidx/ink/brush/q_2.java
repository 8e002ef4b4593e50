// Stand-in for Jetpack Ink's brush tip (androidx.ink.brush.BrushTip, R8-named q_2): only the members this project calls.
// It holds its scales and behaviours; the last constructor argument is Kotlin's default-argument bits.
package androidx.ink.brush;

import java.util.List;

public final class q_2 {
    public final float scaleX;
    public final float scaleY;
    public final List<i_2> behaviors;

    public q_2(float scaleX, float scaleY, List<i_2> behaviors, int defaults) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // The bits are ignored, so arguments are kept even where Kotlin would put defaults.
        this.behaviors = behaviors;
    }
}
