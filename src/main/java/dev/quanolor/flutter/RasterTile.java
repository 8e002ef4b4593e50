/*
 * Value type for a raster tile. It holds the source, the width and height, the tile origin x and
 * y, and the tile size. equals and hashCode use all seven fields.
 */
package dev.quanolor.flutter;

public final class RasterTile {
    public final int source;
    public final int width;
    public final int height;
    public final int x;
    public final int y;
    public final int tileWidth;
    public final int tileHeight;

    public RasterTile(int source, int width, int height, int x, int y, int tileWidth, int tileHeight) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * Omits tileWidth and tileHeight, so two tiles that equals treats as different can share a
     * key. Source 3, 800 by 600, at (256, 0) gives "3:800:600:256:0".
     */
    public final String key() {
        return source + ":" + width + ":" + height + ":" + x + ":" + y;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the same order equals checks them, which keeps
        // the hash consistent with equals.
        var result = Integer.hashCode(source);
        result = result * 31 + width;
        result = result * 31 + height;
        result = result * 31 + x;
        result = result * 31 + y;
        result = result * 31 + tileWidth;
        result = result * 31 + tileHeight;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RasterTile)) return false;
        if (source != ((RasterTile) other).source) return false;
        if (width != ((RasterTile) other).width) return false;
        if (height != ((RasterTile) other).height) return false;
        if (x != ((RasterTile) other).x) return false;
        if (y != ((RasterTile) other).y) return false;
        if (tileWidth != ((RasterTile) other).tileWidth) return false;
        return tileHeight == ((RasterTile) other).tileHeight;
    }

    @Override
    public final String toString() {
        return "RasterTile(source=" + source +
                ", width=" + width +
                ", height=" + height +
                ", x=" + x +
                ", y=" + y +
                ", tileWidth=" + tileWidth +
                ", tileHeight=" + tileHeight +
                ')';
    }
}
