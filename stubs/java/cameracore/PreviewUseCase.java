// Stand-in for CameraX's preview use case (renamed cameracore.PreviewUseCase): only the members this project calls.
package cameracore;

public class PreviewUseCase extends UseCase {
}
