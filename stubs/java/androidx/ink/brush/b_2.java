// Stand-in for Jetpack Ink's behaviour binary node (BrushBehavior.BinaryOpNode, R8-named b_2): only the members this
// project calls.
package androidx.ink.brush;

import brushes.Operation;

public final class b_2 {
    public final Operation operation;
    public final Object first;
    public final Object second;

    public b_2(Operation operation, Object first, Object second) {
        this.operation = operation;
        this.first = first;
        this.second = second;
    }
}
