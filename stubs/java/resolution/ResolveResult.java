// Stand-in for CameraX's feature group resolution result (renamed resolution.ResolveResult).
package resolution;

public interface ResolveResult {
}
