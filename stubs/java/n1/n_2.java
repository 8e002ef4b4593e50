// Stand-in for Jetpack Ink's stock brush versions (R8-named n1.n_2): only the members this project calls.
// Each pair is (supported version, requested version) of one stock brush.
package n1;

public final class n_2 {
    /** Highlighter: supported and requested version. */
    public static final int b = 1;
    public static final int c = 1;
    /** Marker: supported and requested version. */
    public static final int d = 1;
    public static final int e = 1;
    /** Pressure pen: supported and requested version. */
    public static final int f = 1;
    public static final int g = 1;

    private n_2() {
    }
}
