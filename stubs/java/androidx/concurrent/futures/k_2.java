// Stand-in for an AndroidX futures completer (androidx.concurrent.futures, R8-shortened): completes its
// future once, with a value (set) or a failure (c), and then runs the future's listeners on their executors.
package androidx.concurrent.futures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class k_2<T> {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;

    /** Completes the future successfully (no caller reads its value); false when it was already complete. */
    public boolean set(T value) {
        return complete();
    }

    /** Fails the future; false when it was already complete. */
    public boolean c(Throwable t) {
        // t is ignored here: an AndroidX future keeps the failure for get() to throw, while this
        // one only runs its listeners.
        return complete();
    }

    /** Runs the listener on the executor once the future is complete, at once when it is already. */
    public void addListener(Runnable listener, Executor executor) {
        Runnable posted = () -> executor.execute(listener);
        synchronized (listeners) {
            if (!done) {
                listeners.add(posted);
                return;
            }
        }
        posted.run();
    }

    private boolean complete() {
        List<Runnable> waiting;
        synchronized (listeners) {
            if (done) return false;
            done = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : waiting) listener.run();
        return true;
    }
}
