// Stand-in for the maps utility library's HeatmapTileProvider (R8 name Q3.c_2): its default gradient,
// green rising to red.
package Q3;

import A.d_2;

public final class c_2 {
    public static final d_2 u = new d_2(new int[] {0xFF66E100, 0xFFFF0000}, new float[] {0.2f, 1f});

    private c_2() {
    }
}
