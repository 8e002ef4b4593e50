// Stand-in for androidx.hardware's FileDescriptorMonitor (R8-named members): the fd directory it
// checks, the fences found held too long, its monitoring and stop flags, its looper thread, the check it
// reschedules, and the callbacks waiting for the next check.
package androidx.hardware;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import sync.FenceRecord;

public class FileDescriptorMonitor {
    /** The monitor's thread. */
    public static final class LooperHolder {
        public final HandlerThread thread;
        public final Handler handler;
        public boolean stopped;

        public LooperHolder(HandlerThread thread) {
            this.thread = thread;
            this.handler = new Handler(thread.getLooper());
        }
    }

    /** Monitoring, and asked to stop. */
    public final AtomicBoolean a = new AtomicBoolean();
    public final AtomicBoolean d = new AtomicBoolean();
    public final File b;
    public final ArrayList<kotlin.jvm.functions.Function0<?>> c = new ArrayList<>();
    public final LooperHolder e;
    public final List<FenceRecord> f = new ArrayList<>();
    public Runnable g;

    public FileDescriptorMonitor(File fdDirectory, LooperHolder looper) {
        this.b = fdDirectory;
        this.e = looper;
    }

    /** Milliseconds since the signal time (CLOCK_MONOTONIC nanoseconds); 0 when it has not signalled. */
    public static long b(long signalTime) {
        if (signalTime <= 0 || signalTime == Long.MAX_VALUE) return 0;
        return (SystemClock.elapsedRealtimeNanos() - signalTime) / 1_000_000;
    }

    /** Reports the fences held too long and forgets them. */
    public void a() {
        Log.w("FileDescriptorMonitor", f.size() + " sync fences held past their signal");
        f.clear();
    }
}
