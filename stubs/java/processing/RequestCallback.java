// Stand-in for the camera library's capture callback state: only the members this project calls.
package processing;

public class RequestCallback {
    public boolean aborted;
    public boolean captureStarted;
}
