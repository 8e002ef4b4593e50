// Stand-in for a camera library resource: a plain stand-in, release is a no-op.
package camera;

public class Releasable {
    public void release() {
    }
}
