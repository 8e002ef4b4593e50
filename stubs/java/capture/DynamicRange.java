// Stand-in for CameraX's dynamic range (androidx.camera.core.DynamicRange, renamed capture.DynamicRange): only the members this project calls.
package capture;

public final class DynamicRange {
    public final String name;

    DynamicRange(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
