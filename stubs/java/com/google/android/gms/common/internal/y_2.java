// Stand-in for Play services' preconditions (com.google.android.gms.common.internal.Preconditions, R8 name y_2):
// only the members this project calls.
package com.google.android.gms.common.internal;

public final class y_2 {
    public static <T> T g(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
