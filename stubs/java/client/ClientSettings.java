// Stand-in for the client settings that name the plugin registry (client.ClientSettings): only the
// member this project calls.
package client;

import plugins.PluginRegistry2;

public final class ClientSettings {
    private static final PluginRegistry2 registry = new PluginRegistry2();

    /** The process's plugin registry. */
    public static PluginRegistry2 pluginRegistry() {
        return registry;
    }
}
