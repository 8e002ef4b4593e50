/*
 * Point with double coordinates and value equality. Double.compare makes NaN equal to NaN and
 * separates 0.0 from -0.0.
 */
package dev.quanolor.flutter;

public final class SourceTextPoint {
    public final double x;
    public final double y;

    public SourceTextPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SourceTextPoint)) return false;
        if (Double.compare(x, ((SourceTextPoint) other).x) != 0) return false;
        return Double.compare(y, ((SourceTextPoint) other).y) == 0;
    }

    @Override
    public final int hashCode() {
        var result = Double.hashCode(x);
        result = result * 31 + Double.hashCode(y);
        return result;
    }

    @Override
    public final String toString() {
        return "SourceTextPoint(x=" + x + ", y=" + y + ")";
    }
}
