// Stand-in for the maps plugin's host API (MapsApi), which the plugin's caller implements: one
// member per channel that MapsApiSetup registers. Map objects come as the codec decodes them.
package messages;

import java.util.List;

public interface MapsApi {
    void waitForMap(NullHeaderReply result);

    Boolean didLastStyleSucceed();

    void updateMapConfiguration(Object configuration);

    void clearTileCache(String tileOverlayId);

    void takeSnapshot(ReplyListener result);

    void updateCircles(List<Object> toAdd, List<Object> toChange, List<Object> idsToRemove);

    void updateHeatmaps(List<Object> toAdd, List<Object> toChange, List<Object> idsToRemove);

    void updateClusterManagers(List<Object> toAdd, List<Object> idsToRemove);

    void updateMarkers(List<Object> toAdd, List<Object> toChange, List<Object> idsToRemove);

    void updatePolygons(List<Object> toAdd, List<Object> toChange, List<Object> idsToRemove);

    void updatePolylines(List<Object> toAdd, List<Object> toChange, List<Object> idsToRemove);

    Object getLatLng(Object screenCoordinate);

    void updateTileOverlays(List<Object> toAdd, List<Object> toChange, List<Object> idsToRemove);

    Object getScreenCoordinate(Object latLng);

    Object getVisibleRegion();

    void moveCamera(Object cameraUpdate);

    void animateCamera(Object cameraUpdate, Long durationMilliseconds);

    Double getZoomLevel();

    void showInfoWindow(String markerId);

    void hideInfoWindow(String markerId);

    Boolean isInfoWindowShown(String markerId);

    Boolean setStyle(String style);
}
