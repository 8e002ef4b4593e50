// Stand-in for an R8-shortened drawing session (b0.e_2): only the members this project calls; l
// is a plain stand-in no-op.
package b0;

import android.graphics.Canvas;

public class e_2 {
    public Object b;
    public Object d;
    public Object e;
    public Canvas f;
    public Object h;

    public static void l() {
    }
}
