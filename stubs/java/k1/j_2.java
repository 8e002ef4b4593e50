// Stand-in for an R8-shortened Jetpack Ink authoring class (k1.j_2): used as a callback type by
// PendingRequest and as the holder of the identity transform; only the members this project calls.
package k1;

import android.graphics.Matrix;

public class j_2 {
    /** The identity transform used for the event and stroke transforms. */
    public static final Matrix e = new Matrix();
}
