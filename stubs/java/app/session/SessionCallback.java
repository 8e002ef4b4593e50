// Stand-in for a camera2 request callback (renamed app.session.SessionCallback): only the members this project calls.
package app.session;

public interface SessionCallback {
}
