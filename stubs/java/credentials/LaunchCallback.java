// Stand-in for the credentials library's result callback: only the members this project calls.
package credentials;

import errors.LaunchException;

public interface LaunchCallback {
    void onError(LaunchException e);
}
