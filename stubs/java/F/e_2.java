// Stand-in for the colour helper (R8-named F.e_2) that turns an ARGB int into a packed colour long:
// only the members this project calls.
package F;

public final class e_2 {
    private e_2() {
    }

    /** ARGB int -> packed colour long (the ARGB bits in the upper 32 bits). */
    public static long b(int argb) {
        return (argb & 0xffffffffL) << 32;
    }
}
