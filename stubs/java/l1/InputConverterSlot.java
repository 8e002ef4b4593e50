// Stand-in for the holder of Jetpack Ink's motion-event converter (an R8-named type, reached as l1.J_2.k):
// only the members this project calls.
package l1;

public final class InputConverterSlot {
    /** The converter (an f0.d_2). */
    public final Object e = new f0.d_2();
}
