// Stand-in for the bundled libraries' blend mode value (renamed app.camera2.PorterDuffCompat): only the members this
// project calls. It holds which of its modes (0..3) it is.
package app.camera2;

public final class PorterDuffCompat {
    public final int mode;

    public PorterDuffCompat(int mode) {
        this.mode = mode;
    }
}
