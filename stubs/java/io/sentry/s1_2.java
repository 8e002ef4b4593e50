// Stand-in for Sentry's transaction (R8 name io.sentry.s1_2): only the members this project calls.
// Plain stand-in: finishing a transaction is Sentry reporting, so j and q do nothing.
package io.sentry;

import java.util.ArrayList;
import java.util.List;

public class s1_2 {
    public CompositePerformanceCollector q;
    public r1 f;
    public TransactionOptions r;
    /** Child spans. */
    public final List<u1_2> c = new ArrayList<>();

    public void j() {
    }

    public void q(Object status, Object timestamp) {
    }
}
