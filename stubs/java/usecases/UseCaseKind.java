// Stand-in for CameraX's use case types (renamed usecases.UseCaseKind): only the constants this project uses.
package usecases;

public enum UseCaseKind {
    PREVIEW,
    VIDEO_CAPTURE,
    IMAGE_ANALYSIS,
    IMAGE_CAPTURE
}
