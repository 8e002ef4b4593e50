// Stand-in for CameraX's image capture use case (renamed cameracore.StillCaptureUseCase): only the members this project calls.
package cameracore;

public class StillCaptureUseCase extends UseCase {
}
