// Stand-in for AppCompat's tint settings (androidx.appcompat.widget.TintInfo): which of tint list and tint mode
// are set, and their values.
package androidx.appcompat.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class TintInfo {
    /** Whether a tint mode is set. */
    public boolean mHasTintMode;
    /** Whether a tint list is set. */
    public boolean mHasTintList;
    public ColorStateList mTintList;
    public PorterDuff.Mode mTintMode;
}
