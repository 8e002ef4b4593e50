// Stand-in for the credentials library's UI launcher: only the members this project calls.
package credentials;

public class Launcher {
    private final LaunchCallback callback;

    public Launcher(LaunchCallback callback) {
        this.callback = callback;
    }

    public LaunchCallback callback() {
        return callback;
    }
}
