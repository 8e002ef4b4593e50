/*
 * Creates threads under one of four naming schemes chosen by the kind fixed at construction. Kind
 * 0 makes plain worker threads that are not explicitly marked as daemons. Kinds 1 and 2 and any
 * other value make daemon threads, and kind 2 uses the ExecutorThread subclass. Every call reads
 * the counter, increments it and appends the old value to the prefix, so one factory names its
 * threads 0, 1, 2 and so on.
 */
package util.threads;

import java.util.concurrent.ThreadFactory;

import sentry.ExecutorThread;

/**
 * Thread factory whose thread names and daemon flag depend on the configured kind; each new
 * thread's name ends with a running counter.
 */
final public class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    /**
     * Next suffix to hand out. It starts at 0 and advances once per created thread, whatever the
     * kind.
     */
    public int counter;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                // Daemon status is not set here, so the thread inherits it from the thread that
                // creates it.
                Thread workerThread = new Thread(runnable);
                StringBuilder workerName = new StringBuilder();
                workerName.append("flutter-worker-");
                // Post-increment: with counter at 2, this thread is named flutter-worker-2 and
                // counter becomes 3.
                int workerIndex = this.counter;
                this.counter = workerIndex + 1;
                workerName.append(workerIndex);
                workerThread.setName(workerName.toString());
                return workerThread;
            case 1:
                StringBuilder cacheName = new StringBuilder();
                cacheName.append("SentryHostnameCache-");
                int cacheIndex = this.counter;
                this.counter = cacheIndex + 1;
                cacheName.append(cacheIndex);
                Thread cacheThread = new Thread(runnable, cacheName.toString());
                cacheThread.setDaemon(true);
                return cacheThread;
            case 2:
                StringBuilder executorName = new StringBuilder();
                executorName.append("SentryExecutorServiceThreadFactory-");
                int executorIndex = this.counter;
                this.counter = executorIndex + 1;
                executorName.append(executorIndex);
                // Unlike the other branches, this one builds the ExecutorThread subclass instead
                // of a plain Thread.
                Thread executorThread = new ExecutorThread(runnable, executorName.toString());
                executorThread.setDaemon(true);
                return executorThread;
            // Any kind other than 0, 1 or 2, including negative values, ends up here.
            default:
                StringBuilder connectionName = new StringBuilder();
                connectionName.append("SentryAsyncConnection-");
                int connectionIndex = this.counter;
                this.counter = connectionIndex + 1;
                connectionName.append(connectionIndex);
                Thread connectionThread = new Thread(runnable, connectionName.toString());
                connectionThread.setDaemon(true);
                return connectionThread;
        }
    }

}
