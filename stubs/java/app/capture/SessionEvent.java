// Stand-in for a camera2 capture session event (renamed app.capture.SessionEvent): only the members this project calls.
package app.capture;

public class SessionEvent {
}
