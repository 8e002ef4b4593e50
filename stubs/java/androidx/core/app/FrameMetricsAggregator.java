// Stand-in for androidx.core's FrameMetricsAggregator (R8-shortened field): its tracker, the activities it
// listens to and its listener (a plain one; collecting the metrics is not kept here).
package androidx.core.app;

import android.view.Window;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FrameMetricsAggregator {
    public static final class Tracker {
        public final ArrayList<WeakReference<android.app.Activity>> activityRefs = new ArrayList<>();
        /**
         * An empty listener here, unlike androidx.core's, which records each frame's durations.
         */
        public final Window.OnFrameMetricsAvailableListener listener = (window, frameMetrics, dropCount) -> { };
    }

    public final Tracker a = new Tracker();
}
