// Stand-in for a library stored request: a plain stand-in, dispose is a no-op.
package store;

public class StoredRequest {
    public void dispose() {
    }
}
