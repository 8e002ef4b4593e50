// Stand-in for an R8-merged function class (androidx.fragment.app.l_2; kind 1): tells a property listener the
// old and new value.
package androidx.fragment.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class l_2 implements Function0<Unit> {
    private final Object previous;
    private final Object value;
    private final Object listener;
    private final int kind;

    public l_2(Object previous, Object value, Object listener, int kind) {
        this.previous = previous;
        this.value = value;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke() {
        ((Function2<Object, Object, ?>) listener).invoke(previous, value);
        return Unit.INSTANCE;
    }
}
