// Stand-in for CameraX's capture-node request (renamed capture.PendingRequest): only the members this project calls.
package capture;

public class PendingRequest {
    public int requestId;
}
