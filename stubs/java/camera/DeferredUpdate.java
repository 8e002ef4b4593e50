// Stand-in for a camera library deferred update: a plain stand-in, perform is a no-op.
package camera;

public class DeferredUpdate {
    public void perform() {
    }
}
