// Stand-in for Sentry's gesture UI element (R8 name b_2): the view with its class and resource name.
package io.sentry.internal.gestures;

import android.view.View;

public final class b_2 {
    private final View view;
    private final String className;
    private final String resourceName;

    public b_2(View view, String className, String resourceName) {
        this.view = view;
        this.className = className;
        this.resourceName = resourceName;
    }
}
