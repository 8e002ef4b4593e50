// Stand-in for the credentials library's UI launcher: only the members this project calls.
package credentials;

public class Launcher {
    private LaunchCallback callback;

    public LaunchCallback callback() {
        return callback;
    }
}
