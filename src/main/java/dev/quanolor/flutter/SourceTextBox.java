/*
 * Rectangle with double edges and value equality. Double.compare makes NaN equal to NaN and treats
 * 0.0 and -0.0 as different, which matches Double.hashCode.
 */
package dev.quanolor.flutter;

public final class SourceTextBox {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public SourceTextBox(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SourceTextBox)) return false;
        // Edges are compared left, top, right, bottom, and the check stops at the first mismatch.
        if (Double.compare(left, ((SourceTextBox) other).left) != 0) return false;
        if (Double.compare(top, ((SourceTextBox) other).top) != 0) return false;
        if (Double.compare(right, ((SourceTextBox) other).right) != 0) return false;
        return Double.compare(bottom, ((SourceTextBox) other).bottom) == 0;
    }

    @Override
    public final int hashCode() {
        var result = Double.hashCode(left);
        result = result * 31 + Double.hashCode(top);
        result = result * 31 + Double.hashCode(right);
        result = result * 31 + Double.hashCode(bottom);
        return result;
    }

    @Override
    public final String toString() {
        return "SourceTextBox(left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ")";
    }
}
