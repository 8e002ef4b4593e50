// Stand-in for CameraX's quirk of JPEGs with data after the end marker
// (androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk, R8 member names). The device lists are not
// reproduced here.
package androidx.camera.core.internal.compat.quirk;

import android.os.Build;
import cameraimpl.Quirk;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LargeJpegImageQuirk implements Quirk {
    /** Samsung models (upper case) with the quirk. */
    public static final Set<String> a = new HashSet<>();
    /** Other models (upper case) with the quirk. */
    public static final Set<String> b = new HashSet<>();

    /** Whether this device is one of the other models. */
    public static boolean e() {
        // b starts empty, unlike CameraX's model list, so this gives false until models are added.
        return b.contains(Build.MODEL.toUpperCase(Locale.US));
    }
}
