// Stand-in for CameraX's runtime instance (renamed cameracore.CameraRuntime): only the members this project calls.
package cameracore;

import android.os.Handler;
import android.os.Looper;
import androidx.concurrent.futures.k_2;
import concurrent.ListenableResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class CameraRuntime {
    /** The cameras in use. */
    public final Registry cameraRegistry = new Registry();
    public final Object initLock = new Object();
    /** Runs the init retries, posted with the token "retry_token". */
    public final Handler schedulerHandler = new Handler(Looper.getMainLooper());
    /** Numbered from 1: uninitialized, initializing, init failed, initialized, shut down. */
    public int initState = 1;
    public k_2<Object> initCompleter;
    public ListenableResult shutdownFuture;

    /** Fails the pending init, if any: shutdown cancels it. */
    public static void cancelInit(k_2<Object> completer) {
        if (completer != null) {
            completer.c(new CancellationException("CameraX is shut down."));
        }
    }

    public static final class Registry {
        public final List<Object> cameras = new ArrayList<>();
    }
}
