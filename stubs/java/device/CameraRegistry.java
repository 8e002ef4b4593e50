// Stand-in for CameraX's camera repository (renamed device.CameraRegistry): only the members this project calls.
package device;

import androidx.concurrent.futures.k_2;
import concurrent.ListenableResult;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CameraRegistry {
    public final Object lock = new Object();
    public final Map<String, CameraUnit> cameras = new LinkedHashMap<>();
    public final Set<CameraUnit> releasingCameras = new HashSet<>();
    public ListenableResult deinitFuture;
    public k_2 deinitCompleter;
}
