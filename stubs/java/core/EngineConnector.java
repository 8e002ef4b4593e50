// Stand-in for the engine connection that EngineBootstrap and ProfileRegistry hold (core.EngineConnector):
// nothing is called on it.
package core;

public interface EngineConnector {
}
