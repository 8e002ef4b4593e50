// Stand-in for CameraX's stabilization feature (renamed featuretypes.ModeFeature): only the members this
// project calls.
package featuretypes;

import features.GroupFeature;
import stabilization.StabilizationMode;

public abstract class ModeFeature implements GroupFeature {
    public final StabilizationMode mode;

    protected ModeFeature(StabilizationMode mode) {
        this.mode = mode;
    }

    @Override
    public Type type() {
        return Type.STABILIZATION;
    }
}
