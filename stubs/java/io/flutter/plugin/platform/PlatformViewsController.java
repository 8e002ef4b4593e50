// Stand-in for the Flutter embedding's PlatformViewsController: the overlay surfaces of the current frame,
// and its R8-named static b, run after a frame, which drops the overlays the frame did not use.
package io.flutter.plugin.platform;

import java.util.HashSet;
import java.util.Set;

public class PlatformViewsController {
    public final Set<Integer> overlayLayers = new HashSet<>();
    public final Set<Integer> usedOverlayLayers = new HashSet<>();

    public static void b(PlatformViewsController controller) {
        controller.overlayLayers.retainAll(controller.usedOverlayLayers);
        controller.usedOverlayLayers.clear();
    }
}
