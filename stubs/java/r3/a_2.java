// Stand-in for the maps plugin's heatmap options sink (R8 name r3.a_2): radius, points, maximum intensity,
// opacity and gradient.
package r3;

import java.util.ArrayList;

public interface a_2 {
    void a(int radius);

    void c(ArrayList points);

    void d(double maxIntensity);

    void e(double opacity);

    void f(com.google.maps.android.heatmaps.Gradient gradient);
}
