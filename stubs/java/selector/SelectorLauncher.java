// Stand-in for the credentials library's selector launcher: only the members this project calls.
package selector;

import credentials.LaunchCallback;

public class SelectorLauncher {
    private LaunchCallback callback;

    public LaunchCallback callback() {
        return callback;
    }
}
