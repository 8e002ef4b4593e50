// Stand-in for androidx.core's frame metrics listener (renamed framemetrics.FrameMetricsListener): a plain
// stand-in; collecting the metrics is the aggregator's, not kept here.
package framemetrics;

import android.view.FrameMetrics;
import android.view.Window;

public class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {
    @Override
    public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
    }
}
