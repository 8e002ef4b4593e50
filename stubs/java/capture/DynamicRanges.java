// Stand-in for CameraX's predefined dynamic ranges (renamed capture.DynamicRanges): only the members this project calls.
package capture;

public final class DynamicRanges {
    /** Standard dynamic range, the default of every stream. */
    public static final DynamicRange sdr = new DynamicRange("SDR");

    private DynamicRanges() {
    }
}
