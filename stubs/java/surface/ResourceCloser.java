// Stand-in for CameraX's surface output (renamed surface.ResourceCloser): only the members this project calls.
package surface;

import androidx.concurrent.futures.k_2;

public class ResourceCloser {
    public k_2 closeCompleter;
}
