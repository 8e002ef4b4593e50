// Stand-in for the maps utility library's HeatmapTileProvider: its default gradient, green rising to red,
// and its Builder with the options it is given.
package com.google.maps.android.heatmaps;

import java.util.ArrayList;

public final class HeatmapTileProvider {
    public static final Gradient DEFAULT_GRADIENT = new Gradient(new int[] {0xFF66E100, 0xFFFF0000}, new float[] {0.2f, 1f});

    private HeatmapTileProvider() {
    }

    public static final class Builder {
        public ArrayList data;
        public int radius;
        public Gradient gradient;
        public double opacity;
        public double maxIntensity;
    }
}
