// Stand-in for Sentry's feedback state holder (R8 name io.sentry.android.core.L_2): only the members this project calls.
package io.sentry.android.core;

public class L_2 {
    public static final L_2 e = new L_2();

    /** Whether feedback is active. */
    public Boolean d;
}
