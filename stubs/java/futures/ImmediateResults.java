// Stand-in for CameraX's immediate futures (renamed futures.ImmediateResults): only the members this project calls.
package futures;

import concurrent.ListenableResult;

public final class ImmediateResults {
    /** An already-complete result: a listener runs at once on its executor. */
    public static final ListenableResult NULL = (listener, executor) -> executor.execute(listener);
}
