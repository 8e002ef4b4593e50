// Stand-in for CameraX's ExtraCroppingQuirk device table: only the members this project calls.
// A plain stand-in: the table of affected models starts empty.
package androidx.camera.camera2.compat.quirk;

import android.util.Range;
import java.util.HashMap;
import java.util.Map;

public final class ExtraCroppingQuirk {
    private ExtraCroppingQuirk() {
    }

    /** Upper-case model name to the API levels affected; a null range means every level. */
    public static final Map<String, Range<Integer>> a = new HashMap<>();
}
