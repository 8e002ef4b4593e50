// Stand-in for Sentry's system events breadcrumbs integration (R8 method m): registers its receiver for the
// actions it listens to.
package io.sentry.android.core;

import java.util.ArrayList;
import java.util.List;

public class SystemEventsBreadcrumbsIntegration {
    public final List<String> c = new ArrayList<>();
    public final List<String> registeredActions = new ArrayList<>();

    public void m(List<String> actions) {
        registeredActions.clear();
        registeredActions.addAll(actions);
    }
}
