// Stand-in for the maps plugin's pending tile request: the tile provider and zoom it asks for; the
// tile Dart sends back (or the error) comes to it as a ReplyListener.
package messages;

import maps.Pigeon;

public abstract class TileOverlayCall implements ReplyListener {
    public final Pigeon tileProvider;
    public final int zoom;

    protected TileOverlayCall(Pigeon tileProvider, int zoom) {
        this.tileProvider = tileProvider;
        this.zoom = zoom;
    }
}
