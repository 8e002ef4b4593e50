// Stand-in for firebase_messaging's background engine holder (renamed engine.BackgroundEngineHolder):
// only the members this project calls.
package engine;

public class BackgroundEngineHolder {
}
