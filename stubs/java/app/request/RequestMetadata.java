// Stand-in for a camera2 request's metadata (renamed app.request.RequestMetadata): only the members this project calls.
package app.request;

public class RequestMetadata {
}
