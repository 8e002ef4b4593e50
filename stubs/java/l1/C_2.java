// Stand-in for Jetpack Ink's stroke-start action (R8-named l1.C_2): only the members this project calls.
// It records the first input, id, transform, brush and latency record of a new stroke.
package l1;

import android.graphics.Matrix;
import androidx.ink.brush.a_2;
import androidx.ink.strokes.StrokeInput;

public final class C_2 {
    private final StrokeInput input;
    private final k1.g_2 strokeId;
    private final Matrix strokeToWorld;
    private final a_2 brush;
    private final m1.e_2 latency;
    private final long downTimeMillis;

    public C_2(StrokeInput input, k1.g_2 strokeId, Matrix strokeToWorld, a_2 brush, m1.e_2 latency,
            long downTimeMillis) {
        this.input = input;
        this.strokeId = strokeId;
        this.strokeToWorld = strokeToWorld;
        this.brush = brush;
        this.latency = latency;
        this.downTimeMillis = downTimeMillis;
    }
}
