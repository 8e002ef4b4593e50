/*
 * Orders RasterTiles by the Manhattan distance from their centre to a target point, nearest first.
 * Tiles at equal distance compare as equal.
 */
package dev.quanolor.flutter;

import java.util.Comparator;

public final class TileCenterComparator implements Comparator {
    public final double targetX;
    public final double targetY;

    public TileCenterComparator(double targetX, double targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public final int compare(Object left, Object right) {
        var first = (RasterTile) left;
        var second = (RasterTile) right;
        // A tile at x 0 with width 256 has its centre at 128, so a target x of 100 contributes 28.
        var firstDistance = Math.abs(first.x + first.tileWidth / 2.0 - targetX) + Math.abs(first.y + first.tileHeight / 2.0 - targetY);
        var secondDistance = Math.abs(second.x + second.tileWidth / 2.0 - targetX) + Math.abs(second.y + second.tileHeight / 2.0 - targetY);
        return kotlin.comparisons.ComparisonsKt.compareValues(firstDistance, secondDistance);
    }
}
