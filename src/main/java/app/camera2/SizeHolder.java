/*
 * Wraps one android.util.Size in a public final field, nothing else.
 */
package app.camera2;

import android.util.Size;

public final class SizeHolder {
    public final Size size;

    public SizeHolder(Size size) {
        this.size = size;
    }
}
