// Stand-in for Sentry's main-thread checker (R8 method name c = isMainThread).
package io.sentry.util.thread;

import android.os.Looper;

public class ThreadChecker {
    public boolean c() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
