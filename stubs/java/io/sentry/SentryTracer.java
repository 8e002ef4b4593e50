// Stand-in for Sentry's SentryTracer (R8 member names): only the members this project calls.
// Plain stand-in: finishing a transaction is Sentry reporting, so j and q do nothing.
package io.sentry;

import java.util.ArrayList;
import java.util.List;

public class SentryTracer {
    public CompositePerformanceCollector q;
    public FinishStatus f;
    public TransactionOptions r;
    /** Child spans. */
    public final List<Span> c = new ArrayList<>();

    public void j() {
    }

    public void q(Object status, Object timestamp) {
    }

    /** The transaction's finish status: only the members this project calls. */
    public static class FinishStatus {
        /** Whether a finish was requested. */
        public boolean isFinishing;
        /** The requested status. */
        public Object spanStatus;
    }
}
