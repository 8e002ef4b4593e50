// Stand-in for CameraX's surface combination (androidx.camera.core.impl.SurfaceCombination, renamed
// capture.CaptureSetBuilder): only the members this project calls. It keeps its streams in order.
package capture;

import java.util.ArrayList;
import java.util.List;

public final class CaptureSetBuilder {
    public final List<StreamConfig> streams = new ArrayList<>();

    public void add(StreamConfig stream) {
        streams.add(stream);
    }
}
