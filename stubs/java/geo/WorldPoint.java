// Stand-in for a point on the projected map world (geo.WorldPoint): x grows eastward, y southward.
package geo;

public final class WorldPoint {
    public final double x;
    public final double y;

    public WorldPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
