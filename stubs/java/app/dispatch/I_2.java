// Stand-in for CameraX's Recording handle (R8 name app.dispatch.I_2): whether it is stopped, its Recorder and
// its id.
package app.dispatch;

import java.util.concurrent.atomic.AtomicBoolean;

public class I_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public final G_2 b;
    public final long d;

    public I_2(G_2 recorder, long id) {
        this.b = recorder;
        this.d = id;
    }
}
