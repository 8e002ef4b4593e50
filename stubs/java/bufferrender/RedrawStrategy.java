// Stand-in for androidx.graphics' double-buffered redraw strategy: only the members this project calls.
package bufferrender;

public final class RedrawStrategy implements PreservationStrategy {
    /** Whether each frame starts from a cleared buffer. */
    private final boolean forceClear;

    public RedrawStrategy(boolean forceClear) {
        this.forceClear = forceClear;
    }
}
