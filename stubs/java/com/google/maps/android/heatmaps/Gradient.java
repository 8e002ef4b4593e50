// Stand-in for the maps utility library's heatmap Gradient: colours and where each starts.
package com.google.maps.android.heatmaps;

public final class Gradient {
    public final int[] colors;
    public final float[] startPoints;

    /**
     * This stub does no checks, while the library's Gradient rejects mismatched lengths, an empty
     * colour list or start points out of order.
     */
    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
