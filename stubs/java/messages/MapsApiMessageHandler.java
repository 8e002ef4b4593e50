// Stand-in for the maps plugin's Pigeon channel handler: decodes the argument list, calls MapsApi
// method n (numbered as MapsApiSetup pairs them) and replies [result], or the wrapped error when
// the call throws. waitForMap and takeSnapshot reply later through NullHeaderReply and ReplyCallback.
package messages;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.List;

import pigeon.PigeonWrapper;

public final class MapsApiMessageHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final MapsApi api;
    public final int n;

    public MapsApiMessageHandler(MapsApi api, int n) {
        this.api = api;
        this.n = n;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        List<Object> args = (List<Object>) message;
        ArrayList<Object> wrapped = new ArrayList<>();
        try {
            Object result = null;
            switch (n) {
                case 0: api.waitForMap(new NullHeaderReply(wrapped, reply)); return;
                case 1: result = api.didLastStyleSucceed(); break;
                case 2: api.updateMapConfiguration(args.get(0)); break;
                case 3: api.clearTileCache((String) args.get(0)); break;
                case 4: api.takeSnapshot(new ReplyCallback(wrapped, reply)); return;
                case 5: api.updateCircles(list(args, 0), list(args, 1), list(args, 2)); break;
                case 6: api.updateHeatmaps(list(args, 0), list(args, 1), list(args, 2)); break;
                case 7: api.updateClusterManagers(list(args, 0), list(args, 1)); break;
                case 8: api.updateMarkers(list(args, 0), list(args, 1), list(args, 2)); break;
                case 9: api.updatePolygons(list(args, 0), list(args, 1), list(args, 2)); break;
                case 10: api.updatePolylines(list(args, 0), list(args, 1), list(args, 2)); break;
                case 11: result = api.getLatLng(args.get(0)); break;
                case 12: api.updateTileOverlays(list(args, 0), list(args, 1), list(args, 2)); break;
                case 13: result = api.getScreenCoordinate(args.get(0)); break;
                case 14: result = api.getVisibleRegion(); break;
                case 15: api.moveCamera(args.get(0)); break;
                case 16: api.animateCamera(args.get(0), args.get(1) == null ? null : ((Number) args.get(1)).longValue()); break;
                case 17: result = api.getZoomLevel(); break;
                case 18: api.showInfoWindow((String) args.get(0)); break;
                case 19: api.hideInfoWindow((String) args.get(0)); break;
                case 20: result = api.isInfoWindowShown((String) args.get(0)); break;
                default: result = api.setStyle((String) args.get(0)); break;
            }
            wrapped.add(0, result);
        } catch (Throwable error) {
            wrapped = PigeonWrapper.wrapError(error);
        }
        reply.reply(wrapped);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(List<Object> args, int index) {
        return (List<Object>) args.get(index);
    }
}
