// Stand-in for the low-latency surface callback (surface.SurfaceCallback): q_2 only keeps it, so it has no
// members.
package surface;

public interface SurfaceCallback {
}
