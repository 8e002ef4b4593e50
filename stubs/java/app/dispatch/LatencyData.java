// Stand-in for Jetpack Ink's input latency record (renamed app.dispatch.LatencyData): only the members this
// project calls.
package app.dispatch;

import k1.g_2;

public final class LatencyData {
    public g_2 strokeKey;
    public EventAction inputAction;
    public EventAction eventAction;
    public int batchSize;
    public int batchIndex;
    public long eventTimeNanos;
    public long timestampNanos;

    /** Back to the unset state, ready to be handed out again. */
    public void reset() {
        strokeKey = null;
        inputAction = null;
        eventAction = EventAction.UNKNOWN;
        batchSize = -1;
        batchIndex = -1;
        eventTimeNanos = Long.MIN_VALUE;
        timestampNanos = Long.MIN_VALUE;
    }
}
