// Stand-in for AppCompat's styled-attributes wrapper (R8-named C1.f_2): only the members this project
// calls.
package C1;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class f_2 {
    /** The attributes read. */
    public final TypedArray c;

    private f_2(TypedArray values) {
        this.c = values;
    }

    /** Reads the styleable's attributes from the set and the theme. */
    public static f_2 F(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new f_2(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /** The colour state list at index. */
    public ColorStateList A(int index) {
        return c.getColorStateList(index);
    }

    /** Gives the attributes back once read. */
    public void H() {
        c.recycle();
    }
}
