// Stand-in for Datatransport's synchronization failure (renamed sync.SyncException): only the members
// this project calls.
package sync;

public class SyncException extends RuntimeException {
}
