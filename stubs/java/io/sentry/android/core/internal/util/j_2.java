// Stand-in for a Sentry Android view helper (R8 name io.sentry.android.core.internal.util.j_2): only the members this project calls.
package io.sentry.android.core.internal.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import io.sentry.android.core.T_2;

public final class j_2 {
    /**
     * Runs the runnable once, at the view's next draw: a one-shot draw listener, removed after (a listener may not be
     * removed while the draw is being dispatched, so the removal is posted).
     */
    public static void b(View view, Runnable runnable, T_2 helper) {
        Handler main = new Handler(Looper.getMainLooper());
        view.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            private boolean drawn;

            @Override
            public void onDraw() {
                if (drawn) return;
                drawn = true;
                ViewTreeObserver.OnDrawListener listener = this;
                main.post(() -> view.getViewTreeObserver().removeOnDrawListener(listener));
                runnable.run();
            }
        });
    }
}
