// Stand-in for a Sentry value (R8 name io.sentry.d0_2) with no member this project calls but its instance.
package io.sentry;

public final class d0_2 {
    public static final d0_2 a = new d0_2();
}
