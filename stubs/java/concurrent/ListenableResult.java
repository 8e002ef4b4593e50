// Stand-in for CameraX's listenable future (renamed concurrent.ListenableResult): only the members this project calls.
package concurrent;

import java.util.concurrent.Executor;

public interface ListenableResult {
    void addListener(Runnable listener, Executor executor);
}
