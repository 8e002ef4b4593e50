// Stand-in for Jetpack Ink's predefined easing functions (EasingFunction.Predefined, R8-named r_2): only the members
// this project calls.
package androidx.ink.brush;

public final class r_2 {
    public static final r_2 g = new r_2();

    private r_2() {
    }
}
