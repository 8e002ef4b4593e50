// Stand-in for a camera library task bound to its arguments and a kind: a plain stand-in, run is a
// no-op.
package support;

public class BoundTask implements Runnable {
    private final Object first;
    private final Object second;
    private final Object third;
    private final int kind;

    public BoundTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
