// Stand-in for AppCompat's drawable manager (R8-named androidx.appcompat.widget.r_2): only the members
// this project calls.
package androidx.appcompat.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import C1.e_2;

public final class r_2 {
    /** The mode a tint list is drawn with when no mode is set. */
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;
    /** The shared manager, made by b(). */
    public static r_2 c;

    /** Resource look-ups. */
    public final U_2 a = U_2.b();

    public static synchronized void b() {
        if (c == null) {
            c = new r_2();
        }
    }

    /** Tints the drawable for the view state: the list's colour for it, in the set mode. */
    public static void c(Drawable drawable, e_2 tint, int[] state) {
        ColorStateList list = tint.b ? tint.c : null;
        PorterDuff.Mode mode = tint.a && tint.d != null ? tint.d : b;
        if (list == null) {
            drawable.clearColorFilter();
        } else {
            drawable.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, list.getDefaultColor()), mode));
        }
    }
}
