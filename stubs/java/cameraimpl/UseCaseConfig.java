// Stand-in for CameraX's use case configuration (UseCaseConfig): only the members this project calls.
package cameraimpl;

public interface UseCaseConfig {
    /** Key of the capture type option. */
    String OPTION_CAPTURE_TYPE = "captureType";

    boolean containsOption(String option);

    CaptureType getCaptureType();

    int getPreviewStabilizationMode();

    int getVideoStabilizationMode();
}
