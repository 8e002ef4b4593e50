// Stand-in for CameraX's run-then-release task (renamed camerautil.LatchRunnable; kind 0): runs the task,
// then counts the latch down.
package camerautil;

import java.util.concurrent.CountDownLatch;

public final class LatchRunnable implements Runnable {
    private final int kind;
    private final Runnable task;
    private final CountDownLatch latch;

    public LatchRunnable(int kind, Runnable task, CountDownLatch latch) {
        this.kind = kind;
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            latch.countDown();
        }
    }
}
