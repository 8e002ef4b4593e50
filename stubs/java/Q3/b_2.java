// Stand-in for the maps utility library's HeatmapTileProvider.Builder (R8 name Q3.b_2): the options it is
// given.
package Q3;

import A.d_2;
import java.util.ArrayList;

public final class b_2 {
    public ArrayList a;
    public int b;
    public d_2 c;
    public double d;
    public double e;
}
