// Stand-in for CameraX's device quirk registry (renamed quirk.DeviceQuirks): only the members this
// project calls. Quirks are keyed by their class; none is registered unless one is put in.
package quirk;

import java.util.HashMap;
import java.util.Map;

public final class DeviceQuirks {
    public static final Map<Class<?>, Object> quirks = new HashMap<>();
}
