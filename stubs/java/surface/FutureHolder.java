// Stand-in for CameraX's settable future holder (renamed surface.FutureHolder): only the members this project calls.
package surface;

import androidx.concurrent.futures.k_2;

public class FutureHolder {
    public k_2 completer;
}
