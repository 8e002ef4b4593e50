// Stand-in for a Sentry Android type (R8 name io.sentry.android.core.T_2): only the members this project calls.
package io.sentry.android.core;

public class T_2 {
    public final Object value;
    /** Head of the recycled node pool. */
    public Object a;

    public T_2() {
        this(null);
    }

    public T_2(Object value) {
        this.value = value;
    }
}
