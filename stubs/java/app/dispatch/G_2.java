// Stand-in for CameraX's Recorder (R8 name app.dispatch.G_2): its lock, state, pending and active recordings
// and the executor its encoder work runs on.
package app.dispatch;

import java.util.concurrent.Executor;

public class G_2 {
    public final Object i = new Object();
    public F_2 l = F_2.CONFIGURING;
    /** The pending and the active recording, or null. */
    public g_2 p;
    public g_2 o;
    public final Executor d;

    public G_2(Executor executor) {
        this.d = executor;
    }

    /** Sets the state. */
    public void H(F_2 state) {
        l = state;
    }

    /** Whether the recording is the one the record is of. */
    public static boolean t(I_2 recording, g_2 record) {
        return record != null && record.id == recording.d;
    }
}
