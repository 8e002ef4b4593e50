// Stand-in for androidx.graphics' handler-thread executor (renamed graphics.threading.HandlerThreadHolder):
// a started HandlerThread whose handler runs what is executed on it.
package graphics.threading;

import android.os.Handler;
import android.os.HandlerThread;
import java.util.concurrent.Executor;

public final class HandlerThreadHolder implements Executor {
    public final HandlerThread thread;
    public final Handler handler;

    public HandlerThreadHolder(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
