// Stand-in for the content provider Sentry's Android provider check looks at (R8 name
// io.sentry.android.core.Y_2): only the members this project calls.
package io.sentry.android.core;

import android.content.Context;

public abstract class Y_2 {
    /** The package of the app calling the provider, or null. */
    public abstract String getCallingPackage();

    public abstract Context getContext();
}
