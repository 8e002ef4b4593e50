// Stand-in for Jetpack Ink's behaviour response node (BrushBehavior.ResponseNode, R8-named e_2): only the members
// this project calls. It eases its input node.
package androidx.ink.brush;

public final class e_2 {
    public final r_2 easing;
    public final Object input;

    public e_2(r_2 easing, Object input) {
        this.easing = easing;
        this.input = input;
    }
}
