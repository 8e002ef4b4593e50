// Stand-in for the camera library's recording session: a plain stand-in, refresh is a no-op.
package recording;

public class RecordingSession {
    public void refresh() {
    }
}
