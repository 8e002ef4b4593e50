// Stand-in for Google Play services' object helpers and preconditions (R8-named
// com.google.android.gms.common.internal.y_2): only the members this project calls.
package com.google.android.gms.common.internal;

public final class y_2 {
    /** Whether a and b are equal, null equal to null. */
    public static boolean j(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T> T g(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
