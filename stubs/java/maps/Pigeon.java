// Stand-in for the maps plugin's tile provider (named maps.Pigeon here): the Flutter API its tile
// requests go through and the id of its tile overlay.
package maps;

import messages.ChannelInfo;

public class Pigeon {
    public final ChannelInfo flutterApi;
    public final String tileOverlayId;

    public Pigeon(ChannelInfo flutterApi, String tileOverlayId) {
        this.flutterApi = flutterApi;
        this.tileOverlayId = tileOverlayId;
    }
}
