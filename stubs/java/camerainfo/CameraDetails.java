// Stand-in for CameraX's camera information (renamed camerainfo.CameraDetails), handed in by the camera
// library: only the members this project calls.
package camerainfo;

import sessionconfig.SessionRequest;
import usecases.FeatureCombination;

public interface CameraDetails {
    /** Whether the camera can run the session with this group of features together. */
    boolean isFeatureGroupSupported(SessionRequest request, FeatureCombination combination);
}
