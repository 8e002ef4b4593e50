// Stand-in for a library resource closer: a plain stand-in, close is a no-op.
package pipeline;

public class ResourceCloser {
    public void close() {
    }
}
