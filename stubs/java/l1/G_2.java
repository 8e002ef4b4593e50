// Stand-in for Jetpack Ink's per-stroke input state (R8-named l1.G_2): only the members this project calls.
package l1;

import android.graphics.Matrix;

public final class G_2 {
    private final Matrix strokeToWorld;
    private final long downTimeMillis;
    private final int toolType;

    public G_2(Matrix strokeToWorld, long downTimeMillis, int toolType) {
        this.strokeToWorld = strokeToWorld;
        this.downTimeMillis = downTimeMillis;
        this.toolType = toolType;
    }
}
