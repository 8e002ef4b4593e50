// Stand-in for AppCompat's styled-attributes wrapper (androidx.appcompat.widget.TintTypedArray): only the
// members this project calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class TintTypedArray {
    /** The attributes read. */
    public final TypedArray mWrapped;

    private TintTypedArray(TypedArray values) {
        this.mWrapped = values;
    }

    /** Reads the styleable's attributes from the set and the theme. */
    public static TintTypedArray obtainStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new TintTypedArray(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /** The colour state list at index. */
    public ColorStateList getColorStateList(int index) {
        // AppCompat first loads a colour-list resource named by the attribute through
        // AppCompatResources; this stub always asks the TypedArray.
        return mWrapped.getColorStateList(index);
    }

    /** Gives the attributes back once read. */
    public void recycle() {
        mWrapped.recycle();
    }
}
