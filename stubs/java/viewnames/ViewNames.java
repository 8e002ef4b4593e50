// Stand-in for the crash reporter's view naming helper: only the members this project calls.
package viewnames;

import android.view.View;

public final class ViewNames {
    private ViewNames() {
    }

    /** The view's class name. */
    public static String className(View view) {
        return view.getClass().getName();
    }
}
