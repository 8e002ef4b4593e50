// Stand-in for the Flutter embedding's PlatformViewRegistry, with a plain map-backed
// implementation that the host side (the example and the tests) creates views through.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);

    final class Impl implements PlatformViewRegistry {
        public final Map<String, PlatformViewFactory> factories = new HashMap<>();

        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            if (factories.containsKey(viewTypeId)) return false;
            factories.put(viewTypeId, factory);
            return true;
        }
    }
}
