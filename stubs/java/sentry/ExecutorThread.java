// Stand-in for Sentry's executor thread class (sentry.ExecutorThread): a plain named Thread.
package sentry;

public final class ExecutorThread extends Thread {
    public ExecutorThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
