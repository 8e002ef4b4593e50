// Stand-in for Jetpack Ink's latency event action (renamed app.dispatch2.EventAction).
package app.dispatch2;

public enum EventAction {
    DOWN,
    UP,
    MOVE,
    CANCEL,
    UNKNOWN
}
