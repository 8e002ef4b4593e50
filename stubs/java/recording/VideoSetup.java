// Stand-in for the camera library's video setup state: only the members this project calls.
package recording;

public class VideoSetup {
    public boolean done;
    public int retryCount;
    public Recorder recorder;
    public Object request;
    public Object options;
}
