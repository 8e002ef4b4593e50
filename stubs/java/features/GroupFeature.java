// Stand-in for CameraX's group-able feature (renamed features.GroupFeature), handed in by the camera library:
// only the members this project calls.
package features;

import camerainfo.CameraDetails;
import sessionconfig.SessionRequest;

public interface GroupFeature {
    Type type();

    boolean isSupportedBy(SessionRequest request, CameraDetails details);

    /** Feature types; at most one feature of each type is in a group. */
    enum Type {
        DYNAMIC_RANGE,
        FPS_RANGE,
        STABILIZATION,
        IMAGE_FORMAT,
        RECORDING_QUALITY
    }
}
