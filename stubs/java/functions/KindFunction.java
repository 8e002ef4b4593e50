// Stand-in for the camera provider's camera filter (renamed functions.KindFunction; kind 4): at shutdown
// every camera of the provider's runtime matches.
package functions;

import kotlin.jvm.functions.Function1;

public final class KindFunction implements Function1<Object, Boolean> {
    private final Object target;
    private final int kind;

    public KindFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Boolean invoke(Object camera) {
        return true;
    }
}
