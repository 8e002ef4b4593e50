// Stand-in for the camera library's processing request: only the members this project calls.
package processing;

public class ProcessingRequest {
    public int requestId;
    public RequestCallback callback;
}
