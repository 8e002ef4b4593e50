// Stand-in for CameraX's feature group check (renamed featuresupport.FeatureGroupChecks): only the members
// this project calls.
package featuresupport;

import camerainfo.CameraDetails;
import sessionconfig.SessionRequest;
import usecases.FeatureCombination;

public final class FeatureGroupChecks {
    /** Throws IllegalArgumentException when the camera cannot run the combination. */
    public static void verifySupported(CameraDetails details, SessionRequest request, FeatureCombination combination) {
        if (!details.isFeatureGroupSupported(request, combination)) {
            throw new IllegalArgumentException("Feature group " + combination.features + " is not supported");
        }
    }
}
