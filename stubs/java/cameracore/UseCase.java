// Stand-in for CameraX's use case (androidx.camera.core.UseCase): only the members this project calls.
package cameracore;

import cameraimpl.UseCaseConfig;

public class UseCase {
    /** The configuration currently applied to the use case. */
    public UseCaseConfig currentConfig;
}
