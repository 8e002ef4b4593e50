// Stand-in for Jetpack Ink's texture layer (BrushPaint.TextureLayer, R8-named o): only the members this project calls.
package androidx.ink.brush;

import brushes.Icon;
import brushes.Texture;

public final class o {
    public final String textureId;
    public final Icon sizeUnit;
    public final Texture wrap;

    public o(String textureId, Icon sizeUnit, Texture wrap) {
        this.textureId = textureId;
        this.sizeUnit = sizeUnit;
        this.wrap = wrap;
    }
}
