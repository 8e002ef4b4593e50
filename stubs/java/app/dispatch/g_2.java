// Stand-in for CameraX's Recorder record of one recording (R8 name app.dispatch.g_2): its id and whether its
// encoders are paused.
package app.dispatch;

public class g_2 {
    public final long id;
    public boolean paused;

    public g_2(long id) {
        this.id = id;
    }
}
