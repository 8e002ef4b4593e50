// Stand-in for Sentry replay's named background task (R8 name io.sentry.android.replay.util.h_2): runs the
// task under its name.
package io.sentry.android.replay.util;

public final class h_2 implements Runnable {
    private final Runnable task;
    public final String name;

    public h_2(Runnable task, String name) {
        this.task = task;
        this.name = name;
    }

    @Override
    public void run() {
        task.run();
    }
}
