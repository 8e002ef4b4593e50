// Stand-in for CameraX's unsupported feature group result (renamed resolution.Unsupported).
package resolution;

public final class Unsupported implements ResolveResult {
    public static final Unsupported INSTANCE = new Unsupported();

    private Unsupported() {
    }
}
