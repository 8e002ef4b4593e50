// Stand-in for the maps plugin's listener of map events, which the plugin's caller hands in.
package consumers;

import app.camera.MapEvent;

public interface EventConsumer {
    void accept(MapEvent event);
}
