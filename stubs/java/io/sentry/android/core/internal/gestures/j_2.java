// Stand-in for Sentry's queued view hit-test entry (R8 name j_2): a view and a point in its local coordinates.
package io.sentry.android.core.internal.gestures;

import android.view.View;

public final class j_2 {
    public final View a;
    public final float b;
    public final float c;

    public j_2(View a, float b, float c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
