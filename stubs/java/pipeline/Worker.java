// Stand-in for a library worker with a closed flag: a plain stand-in, pump is a no-op.
package pipeline;

public class Worker {
    public boolean closed;

    public void pump() {
    }
}
