// Stand-in for Sentry's lazy value holder (io.sentry.util.LazyEvaluator): only the members this project calls.
package io.sentry.util;

public final class LazyEvaluator<T> {
    /** Computes the value; run at most once. */
    public interface Evaluator<T> {
        T evaluate();
    }

    private final Evaluator<T> evaluator;
    private boolean evaluated;
    private T value;

    public LazyEvaluator(Evaluator<T> evaluator) {
        this.evaluator = evaluator;
    }

    /** Returns the value, computing it on the first call. */
    public synchronized T a() {
        if (!evaluated) {
            value = evaluator.evaluate();
            evaluated = true;
        }
        return value;
    }
}
