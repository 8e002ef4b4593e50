// Stand-in for a render task refreshed when its value changes (renamed render.PageRenderTask): only the members
// this project calls.
package render;

import java.util.concurrent.atomic.AtomicReference;

public abstract class PageRenderTask {
    /** The value waiting to be checked (Integer), or null. */
    public final AtomicReference<Object> pendingValue = new AtomicReference<>();

    public abstract int currentValue();

    public abstract void refresh();
}
