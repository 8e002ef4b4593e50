package ui.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

public abstract class DrawableUtils {
    /**
     * Always null.
     */
    public static final Object NONE = null;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Passes the context and resId through unchanged. Whatever the resource manager returns,
        // including null, goes straight to the caller.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

}
