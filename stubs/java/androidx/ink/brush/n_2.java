// Stand-in for Jetpack Ink's brush family (androidx.ink.brush.BrushFamily, R8-named n_2): only the members this project calls.
package androidx.ink.brush;

public final class n_2 {
    public n_2() {
    }
}
