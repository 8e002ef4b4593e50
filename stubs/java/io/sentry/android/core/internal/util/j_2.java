// Stand-in for a Sentry Android view helper (R8 name io.sentry.android.core.internal.util.j_2): only the members this project calls.
// Plain stand-in: b registers nothing on the view.
package io.sentry.android.core.internal.util;

import android.view.View;
import io.sentry.android.core.T_2;

public final class j_2 {
    public static void b(View view, Runnable runnable, T_2 helper) {
    }
}
