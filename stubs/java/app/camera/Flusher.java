// Stand-in for a camera library flusher: a plain stand-in, flush is a no-op.
package app.camera;

public class Flusher {
    public void flush() {
    }
}
