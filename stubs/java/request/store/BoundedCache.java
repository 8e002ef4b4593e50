// Stand-in for the bundled runtime's thread-local holder (R8-named request.store.BoundedCache): only the
// members PerThreadRandom calls. Its kind 9 holds one java.util.Random per thread, made on the thread's
// first get().
package request.store;

import java.util.Random;

public final class BoundedCache extends ThreadLocal<Object> {
    public final int kind;

    public BoundedCache(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        return new Random();
    }
}
