// Stand-in for Jetpack Ink's latency record (R8-named m1.e_2): only the members this project calls.
package m1;

import android.view.MotionEvent;
import java.util.List;

public final class e_2 {
    private final b_2 kind;
    private final k1.g_2 strokeId;
    private final long eventTimeMillis;
    private final long handledTimeMillis;

    private e_2(b_2 kind, k1.g_2 strokeId, long eventTimeMillis, long handledTimeMillis) {
        this.kind = kind;
        this.strokeId = strokeId;
        this.eventTimeMillis = eventTimeMillis;
        this.handledTimeMillis = handledTimeMillis;
    }

    /** Records one event of a stroke into records and returns the record. */
    public static e_2 r(List<e_2> records, MotionEvent event, b_2 kind, k1.g_2 strokeId, long handledTimeMillis) {
        e_2 record = new e_2(kind, strokeId, event.getEventTime(), handledTimeMillis);
        records.add(record);
        return record;
    }
}
