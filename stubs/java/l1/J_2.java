// Stand-in for Jetpack Ink's in-progress input handler (R8-named l1.J_2): only the members this project calls.
// It queues the stroke actions it is given; it draws nothing.
package l1;

import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function0;

public final class J_2 {
    /** The clock, in uptime milliseconds. */
    public final Function0<?> e = (Function0<Long>) SystemClock::uptimeMillis;
    /** Latency records of the strokes started. */
    public final List<m1.e_2> h = new ArrayList<>();
    /** Per-stroke state by stroke id. */
    public final StrokeStateTable i = new StrokeStateTable();
    /** Holds the motion-event converter. */
    public final InputConverterSlot k = new InputConverterSlot();

    private final List<C_2> queued = new ArrayList<>();

    public J_2() {
    }

    /** Queues a stroke-start action. */
    public void j(C_2 action) {
        queued.add(action);
    }
}
