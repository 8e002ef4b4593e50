// Stand-in for the shared engine callback registry (core.EngineRegistry): the callbacks registered,
// each with the plugin registry it was registered for.
package core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plugins.PluginRegistry2;

public final class EngineRegistry {
    public static final EngineRegistry instance = new EngineRegistry();

    public final Callbacks callbacks = new Callbacks();

    public static final class Callbacks {
        public final List<Map.Entry<PluginRegistry2, EngineCallback>> registered = new ArrayList<>();

        public synchronized void register(PluginRegistry2 plugins, EngineCallback callback) {
            registered.add(new AbstractMap.SimpleImmutableEntry<>(plugins, callback));
        }
    }
}
