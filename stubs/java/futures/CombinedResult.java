// Stand-in for CameraX's list future (renamed futures.CombinedResult): only the members this project calls.
package futures;

import androidx.concurrent.futures.k_2;

public class CombinedResult {
    /** Completes the list future; attached once. */
    public k_2<Object> completer;
}
