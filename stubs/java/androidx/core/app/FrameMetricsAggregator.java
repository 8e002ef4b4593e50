// Stand-in for androidx.core's FrameMetricsAggregator (R8-shortened field): its tracker, the activities it
// listens to and its listener.
package androidx.core.app;

import framemetrics.FrameMetricsListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FrameMetricsAggregator {
    public static final class Tracker {
        public final ArrayList<WeakReference<android.app.Activity>> activityRefs = new ArrayList<>();
        public final FrameMetricsListener listener = new FrameMetricsListener();
    }

    public final Tracker a = new Tracker();
}
