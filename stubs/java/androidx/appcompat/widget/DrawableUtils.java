// Stand-in for AppCompat's drawable helpers (androidx.appcompat.widget.DrawableUtils): only the member
// this project calls.
package androidx.appcompat.widget;

import android.graphics.PorterDuff;

public final class DrawableUtils {
    /** The mode of a tintMode attribute value (src_over 3, src_in 5, src_atop 9, multiply 14, screen 15, add 16). */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode fallback) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return fallback;
        }
    }
}
