// Stand-in for Jetpack Ink's in-progress render view (R8-named k1.b_2): only the members this project calls.
// A plain stand-in: a view that draws nothing.
package k1;

import android.content.Context;
import android.view.View;

public final class b_2 extends View {
    public b_2(Context context) {
        super(context);
    }
}
