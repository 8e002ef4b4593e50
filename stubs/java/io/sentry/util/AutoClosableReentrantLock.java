// Stand-in for Sentry's closable lock (typed here as io.sentry.util.AutoClosableReentrantLock, R8 method names): only the members this project calls.
package io.sentry.util;

import java.util.concurrent.locks.ReentrantLock;

public class AutoClosableReentrantLock {
    private final ReentrantLock lock = new ReentrantLock();

    /** Acquires the lock. */
    public void b() {
        lock.lock();
    }

    /** Releases the lock. */
    public void close() {
        lock.unlock();
    }

    public boolean isHeldByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }
}
