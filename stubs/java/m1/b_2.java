// Stand-in for Jetpack Ink's latency event kinds (R8-named m1.b_2): only the members this project calls.
package m1;

public final class b_2 {
    /** A stroke start. */
    public static final b_2 i = new b_2("STROKE_START");

    private final String name;

    private b_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
