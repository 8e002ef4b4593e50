// Stand-in for AppCompat's resource manager (androidx.appcompat.widget.ResourceManagerInternal): only the members
// this project calls. Built-in tint lists belong to AppCompat's own drawables, which this build does
// not hold, so no drawable resource comes with one.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class ResourceManagerInternal {
    private static ResourceManagerInternal shared;

    /** The shared manager. */
    public static synchronized ResourceManagerInternal get() {
        if (shared == null) {
            shared = new ResourceManagerInternal();
        }
        return shared;
    }

    /** The drawable for the resource id. */
    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** The built-in tint list of the drawable resource, or null. */
    public ColorStateList getTintList(Context context, int resId) {
        return null;
    }
}
