// Stand-in for CameraX's Recorder encoder pause/resume task (R8 name app.dispatch.w_2): flag 1 pauses the
// record's encoders, 0 resumes them.
package app.dispatch;

public class w_2 implements Runnable {
    private final G_2 recorder;
    private final g_2 record;
    private final int flag;

    public w_2(G_2 recorder, g_2 record, int flag) {
        this.recorder = recorder;
        this.record = record;
        this.flag = flag;
    }

    @Override
    public void run() {
        // CameraX's Recorder pauses or starts the encoders here; this only sets the flag.
        record.paused = flag == 1;
    }
}
