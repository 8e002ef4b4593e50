// Stand-in for AppCompat's resource manager (R8-named androidx.appcompat.widget.U_2): only the members
// this project calls. Built-in tint lists belong to AppCompat's own drawables, which this build does
// not hold, so no drawable resource comes with one.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class U_2 {
    private static U_2 shared;

    /** The shared manager. */
    public static synchronized U_2 b() {
        if (shared == null) {
            shared = new U_2();
        }
        return shared;
    }

    /** The drawable for the resource id. */
    public Drawable c(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** The built-in tint list of the drawable resource, or null. */
    public ColorStateList f(Context context, int resId) {
        return null;
    }
}
