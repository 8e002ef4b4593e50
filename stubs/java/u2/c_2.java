// Stand-in for Datatransport's wall-time clock (R8 name u2.c_2).
package u2;

public final class c_2 {
    public long getTime() {
        return System.currentTimeMillis();
    }
}
