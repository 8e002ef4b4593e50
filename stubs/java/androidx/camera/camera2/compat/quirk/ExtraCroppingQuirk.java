// Stand-in for CameraX's ExtraCroppingQuirk device table: only the members this project calls.
// The Samsung models CameraX lists as cropping more than asked.
package androidx.camera.camera2.compat.quirk;

import android.util.Range;
import java.util.HashMap;
import java.util.Map;

public final class ExtraCroppingQuirk {
    private ExtraCroppingQuirk() {
    }

    /** Upper-case model name to the API levels affected; a null range means every level. */
    public static final Map<String, Range<Integer>> a = new HashMap<>();

    static {
        a.put("SM-T580", null);
        a.put("SM-J710MN", new Range<>(21, 26));
        a.put("SM-A320FL", null);
        a.put("SM-G570M", null);
        a.put("SM-G610F", null);
        a.put("SM-G610M", new Range<>(21, 26));
    }
}
