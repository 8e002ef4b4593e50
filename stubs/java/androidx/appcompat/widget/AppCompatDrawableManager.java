// Stand-in for AppCompat's drawable manager (androidx.appcompat.widget.AppCompatDrawableManager): only the members
// this project calls.
package androidx.appcompat.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class AppCompatDrawableManager {
    /** The mode a tint list is drawn with when no mode is set. */
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    /** The shared manager, made by preload(). */
    public static AppCompatDrawableManager INSTANCE;

    /** Resource look-ups. */
    public final ResourceManagerInternal mResourceManager = ResourceManagerInternal.get();

    public static synchronized void preload() {
        if (INSTANCE == null) {
            INSTANCE = new AppCompatDrawableManager();
        }
    }

    /** Tints the drawable for the view state: the list's colour for it, in the set mode. */
    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        // AppCompat first mutates the drawable and skips tinting if that yields another object;
        // this stub filters the drawable as passed.
        ColorStateList list = tint.mHasTintList ? tint.mTintList : null;
        PorterDuff.Mode mode = tint.mHasTintMode && tint.mTintMode != null ? tint.mTintMode : DEFAULT_MODE;
        if (list == null) {
            drawable.clearColorFilter();
        } else {
            drawable.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, list.getDefaultColor()), mode));
        }
    }
}
