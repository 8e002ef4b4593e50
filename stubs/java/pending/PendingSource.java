// Stand-in for a library interface with no member this project calls (renamed pending.PendingSource).
package pending;

public interface PendingSource {
}
