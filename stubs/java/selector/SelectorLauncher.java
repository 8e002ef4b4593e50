// Stand-in for the credentials library's selector launcher: only the members this project calls.
package selector;

import credentials.LaunchCallback;

public class SelectorLauncher {
    private final LaunchCallback callback;

    public SelectorLauncher(LaunchCallback callback) {
        this.callback = callback;
    }

    public LaunchCallback callback() {
        return callback;
    }
}
