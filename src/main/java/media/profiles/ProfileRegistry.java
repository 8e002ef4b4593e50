/*
 * Keeps a shared engine connector field. When the class first initialises, it registers an
 * EngineCallback, built from an EngineConfig of 1, against the client's plugin registry.
 */
package media.profiles;

import app.camera.EngineConfig;

import core.EngineCallback;
import core.EngineConnector;
import core.EngineRegistry;

import plugins.PluginRegistry2;

import client.ClientSettings;

public abstract class ProfileRegistry {

    /**
     * Volatile, so a connector that one thread writes is seen by threads that read it later;
     * nothing shown here assigns it.
     */
    public static volatile EngineConnector connector;

    // Registers a callback with the shared engine registry on class load.
    static {
        EngineRegistry registry = EngineRegistry.instance;
        PluginRegistry2 pluginRegistry = ClientSettings.pluginRegistry();
        EngineConfig config = new EngineConfig(1);
        registry.callbacks.register(pluginRegistry, new EngineCallback(config, 1));
    }
}
