// Stand-in for CameraX's image analysis use case (renamed cameracore.AnalysisUseCase): only the members this project calls.
package cameracore;

public class AnalysisUseCase extends UseCase {
}
