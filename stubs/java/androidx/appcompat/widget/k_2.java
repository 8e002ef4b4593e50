// Stand-in for AppCompat's menu presenter (R8 name androidx.appcompat.widget.k_2): only the members this
// project calls.
package androidx.appcompat.widget;

import menu.MenuCallback;
import menu.MenuModel;

public class k_2 {
    /** The presenter's own menu. */
    public MenuModel c;
    /** The callback, or null. */
    public MenuCallback e;
}
