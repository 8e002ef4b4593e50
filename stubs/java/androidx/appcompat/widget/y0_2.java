// Stand-in for Sentry's activity frames tracker (R8 name androidx.appcompat.widget.y0_2): its lazily made frame
// metrics aggregator.
package androidx.appcompat.widget;

import io.sentry.util.LazyEvaluator;

public class y0_2 {
    public final LazyEvaluator<?> b;

    public y0_2(LazyEvaluator<?> aggregator) {
        this.b = aggregator;
    }
}
