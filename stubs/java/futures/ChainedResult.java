// Stand-in for CameraX's future chain (renamed futures.ChainedResult): only the members this project calls.
package futures;

import androidx.concurrent.futures.k_2;

public class ChainedResult {
    /** Completes the chain; attached once. */
    public k_2<Object> completer;
}
