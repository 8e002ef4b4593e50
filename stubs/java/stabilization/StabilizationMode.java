// Stand-in for CameraX's resolved stabilization mode: only the constants this project uses.
package stabilization;

public enum StabilizationMode {
    UNSPECIFIED,
    OFF,
    ON,
    PREVIEW
}
