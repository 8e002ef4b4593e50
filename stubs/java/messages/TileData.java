// Stand-in for the maps plugin's tile position message: x and y of a tile on the tile grid.
package messages;

public final class TileData {
    public final long x;
    public final long y;

    public TileData(long x, long y) {
        this.x = x;
        this.y = y;
    }
}
