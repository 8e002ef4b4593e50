// Stand-in for a library render worker with a closed flag: a plain stand-in, pump is a no-op.
package render;

public class RenderWorker {
    public boolean closed;

    public void pump() {
    }
}
