/*
 * Class initialization builds an engine configuration and callback and registers that callback
 * with the shared registry's callbacks for the client's plugin registry. It does not assign the
 * engine field.
 */
package app.engine;

import app.camera.EngineConfig;

import client.ClientSettings;

import core.EngineCallback;
import core.EngineConnector;
import core.EngineRegistry;

import java.util.Objects;

import plugins.PluginRegistry2;

public abstract class EngineBootstrap {

  public static volatile EngineConnector engine;

  static {
    EngineRegistry registry = EngineRegistry.instance;
    PluginRegistry2 plugins = ClientSettings.pluginRegistry();
    EngineConfig engineConfig = new EngineConfig(3);
    // If the shared registry instance is null, this throws before anything is registered.
    Objects.requireNonNull(registry);
    EngineCallback engineCallback = new EngineCallback(engineConfig, 1);
    registry.callbacks.register(plugins, engineCallback);
  }
}
