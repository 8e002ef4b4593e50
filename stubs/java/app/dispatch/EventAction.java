// Stand-in for Jetpack Ink's latency event action (renamed app.dispatch.EventAction).
package app.dispatch;

public enum EventAction {
    DOWN,
    UP,
    MOVE,
    CANCEL,
    UNKNOWN
}
