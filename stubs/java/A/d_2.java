// Stand-in for the maps utility library's heatmap Gradient (R8 name A.d_2): colours and where each starts.
package A;

public final class d_2 {
    public final int[] colors;
    public final float[] startPoints;

    public d_2(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
