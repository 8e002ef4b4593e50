// Stand-in for Jetpack Ink's brush paint (androidx.ink.brush.BrushPaint, R8-named p_2): only the members this project
// calls. It holds its texture layers; the last constructor argument is Kotlin's default-argument bits.
package androidx.ink.brush;

import java.util.List;

public final class p_2 {
    public final List<o> textureLayers;
    public final Object colorFunctions;

    public p_2(List<o> textureLayers, Object colorFunctions, int defaults) {
        this.textureLayers = textureLayers;
        // The bits are ignored, so arguments are kept even where Kotlin would put defaults.
        this.colorFunctions = colorFunctions;
    }
}
