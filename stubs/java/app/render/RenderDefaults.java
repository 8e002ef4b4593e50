// Stand-in for androidx.graphics' buffered-renderer defaults (renamed app.render.RenderDefaults): the colour
// space used when the caller sets none.
package app.render;

import android.graphics.ColorSpace;

public final class RenderDefaults {
    public static final ColorSpace defaultColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);

    private RenderDefaults() {
    }
}
