// Stand-in for AppCompat's tint settings (R8-named C1.e_2): which of tint list and tint mode are set,
// and their values.
package C1;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public final class e_2 {
    /** Whether a tint mode is set. */
    public boolean a;
    /** Whether a tint list is set. */
    public boolean b;
    public ColorStateList c;
    public PorterDuff.Mode d;
}
