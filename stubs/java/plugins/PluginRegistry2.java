// Stand-in for the plugin registry engine callbacks are registered under (plugins.PluginRegistry2): nothing
// is called on it.
package plugins;

public final class PluginRegistry2 {
}
